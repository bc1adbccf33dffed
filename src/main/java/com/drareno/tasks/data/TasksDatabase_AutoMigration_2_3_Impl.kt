package com.drareno.tasks.data

import androidx.room.migration.Migration
import androidx.sqlite.SQLite
import androidx.sqlite.SQLiteConnection

internal class TasksDatabase_AutoMigration_2_3_Impl : Migration(2, 3) {
  public override fun migrate(connection: SQLiteConnection) {
    // The empty default fills existing tasks, satisfying NOT NULL.
    SQLite.execSQL(connection, "ALTER TABLE `tasks` ADD COLUMN `tag` TEXT NOT NULL DEFAULT ''")
  }
}
