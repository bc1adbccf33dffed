/*
 * Retrofit suspend endpoints for sharing a task, fetching a shared task back by its tag, marking
 * one item and listing item ids for a tag; each response arrives wrapped in ServerResult.
 */
package com.drareno.tasks.data

import com.drareno.network_api.ServerResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TasksApi {

    @POST("task/share")
    suspend fun shareTask(@Body req: SharedTaskDto): ServerResult<SharedTaskResultDto>

    @GET("task")
    suspend fun getSharedTask(@Query("tag") tag: String): ServerResult<SharedTaskDto>

    @POST("task/mark")
    suspend fun markChecked(@Body req: TaskItemCheckDto): ServerResult<TaskItemCheckResult>

    @GET("task/itemsStatus")
    suspend fun getItemsStatus(@Query("tag") tag: String): ServerResult<List<Long>>
}
