/*
 * Declares storage for shared tasks keyed by tag: a flow of the whole list, plus save and delete
 * by tag.
 */
package com.drareno.tasks.data

import kotlinx.coroutines.flow.Flow

interface LocalSharedTaskRepository {
    fun getSharedTasks(): Flow<List<SharedTaskModel>>
    suspend fun saveSharedTask(tag: String, title: String)
    suspend fun deleteSharedTask(tag: String)
}
