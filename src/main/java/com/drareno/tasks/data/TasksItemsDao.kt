/*
 * Room data access for task items: suspend writes and single lookups, plus a Flow that emits one
 * task's item list and emits again after tasks_items changes.
 */
package com.drareno.tasks.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TasksItemsDao {

    @Insert
    suspend fun add(vararg value: DBUserTaskItem)

    @Delete
    suspend fun remove(value: DBUserTaskItem)

    @Update
    suspend fun update(value: DBUserTaskItem)

    @Query("SELECT * FROM tasks_items WHERE task_id = :taskId")
    fun getItems(taskId: Long): Flow<List<DBUserTaskItem>>

    @Query("SELECT * FROM tasks_items WHERE id = :id")
    suspend fun getItem(id: Long): DBUserTaskItem?
}
