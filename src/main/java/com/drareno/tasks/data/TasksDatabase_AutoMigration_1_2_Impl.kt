/*
 * Upgrades schema 1 to 2 by adding the extra text column to tasks_items.
 */
package com.drareno.tasks.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class TasksDatabase_AutoMigration_1_2_Impl : Migration(1, 2) {
  public override fun migrate(connection: SQLiteConnection) {
    // The default is needed so existing rows meet the NOT NULL constraint.
    connection.execSQL("ALTER TABLE `tasks_items` ADD COLUMN `extra` TEXT NOT NULL DEFAULT ''")
  }
}
