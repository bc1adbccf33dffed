/*
 * Room access to the tasks table: reads return Flows that emit again when the table changes, while
 * writes are suspend calls.
 */
package com.drareno.tasks.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TasksDao {
    @Query("SELECT * FROM tasks")
    fun getAllTasks() : Flow<List<DBUserTask>>

    /**
     * Emits null while no row has this id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    fun getTask(id: Long): Flow<DBUserTask?>

    /**
     * Returns the row id of the inserted task.
     */
    @Insert
    suspend fun add(value: DBUserTask) : Long

    @Delete
    suspend fun remove(value: DBUserTask)

    @Update
    suspend fun update(value: DBUserTask)
}
