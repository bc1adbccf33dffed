/*
 * Room database with the single reminders table at schema version 1; remindersDao exposes its
 * queries.
 */
package com.drareno.reminders.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [ReminderEntity::class], version = 1, exportSchema = false)
abstract class RemindersDatabase : RoomDatabase() {
    abstract fun remindersDao(): RemindersDao
}
