/*
 * Room database at schema version 3 for tasks and task items, upgraded through auto migrations 1
 * to 2, then 2 to 3.
 */
package com.drareno.tasks.data

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [(DBUserTask::class), (DBUserTaskItem::class)], version = 3, autoMigrations = [
    AutoMigration(from = 1, to = 2),
    AutoMigration(from = 2, to = 3)
])
abstract class TasksDatabase : RoomDatabase() {
    abstract fun tasksDao(): TasksDao
    abstract fun tasksItemsDao(): TasksItemsDao
}
