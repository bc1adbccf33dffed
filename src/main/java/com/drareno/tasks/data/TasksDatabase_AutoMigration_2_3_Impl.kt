/*
 * Upgrades schema 2 to 3 by adding a tag text column to tasks.
 */
package com.drareno.tasks.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

internal class TasksDatabase_AutoMigration_2_3_Impl : Migration(2, 3) {
  public override fun migrate(connection: SQLiteConnection) {
    // The default is needed so existing rows meet the NOT NULL constraint.
    connection.execSQL("ALTER TABLE `tasks` ADD COLUMN `tag` TEXT NOT NULL DEFAULT ''")
  }
}
