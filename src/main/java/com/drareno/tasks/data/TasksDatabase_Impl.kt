/*
 * Builds and checks the SQLite schema for a tasks database with two tables, tasks and tasks_items,
 * where each item row points to a task through task_id. createOpenDelegate supplies the steps Room
 * runs on a connection: create the tables on a fresh file, drop them, turn on foreign keys when a
 * connection opens, and compare the live schema with the expected one. Upgrades to version 3 go
 * through two auto migrations, the invalidation tracker watches both tables, and both DAOs are
 * created lazily against this instance.
 */
package com.drareno.tasks.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
class TasksDatabase_Impl : TasksDatabase() {
  /**
   * Created on the first call to tasksDao() and then reused, so every caller shares one DAO bound
   * to this database.
   */
  private val _tasksDao: Lazy<TasksDao> = lazy {
    TasksDao_Impl(this)
  }

  private val _tasksItemsDao: Lazy<TasksItemsDao> = lazy {
    TasksItemsDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 3 matches the last target of the auto migrations below; the first hash string is the
    // same value that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "5cba5209be2759fa096e48974288bc40", "f9113bbe8817ed1a64f20362f92acbf6") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The DEFAULT '' clauses on tag and extra must match the "''" defaults checked in
        // onValidateSchema, or validation fails.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `tag` TEXT NOT NULL DEFAULT '')")
        // Deleting a tasks row also deletes its tasks_items rows through ON DELETE CASCADE, but
        // only on connections where foreign keys are on, which onOpen ensures.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `task_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `extra` TEXT NOT NULL DEFAULT '', FOREIGN KEY(`task_id`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // onValidateSchema expects this index by this exact name.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_items_task_id` ON `tasks_items` (`task_id`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5cba5209be2759fa096e48974288bc40')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `tasks_items`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Rebuilds the expected shape of each table and compares it with TableInfo.read on the live
      // file; tasks is checked first, the method returns at the first mismatch with a message
      // holding both shapes, and it reports success only when both tables match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The 1 marks id as the first primary key column; 0 on the other columns keeps them out of
        // the key.
        _columnsTasks.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("tag", TableInfo.Column("tag", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks)
        val _existingTasks: TableInfo = TableInfo.read(connection, "tasks")
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks(com.drareno.tasks.data.DBUserTask).
              | Expected:
              |""".trimMargin() + _infoTasks + """
              |
              | Found:
              |""".trimMargin() + _existingTasks)
        }
        val _columnsTasksItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTasksItems.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasksItems.put("task_id", TableInfo.Column("task_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasksItems.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasksItems.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasksItems.put("extra", TableInfo.Column("extra", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasksItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments mirror the CREATE TABLE clause: referenced table, ON DELETE CASCADE, ON
        // UPDATE NO ACTION, then the child and parent columns.
        _foreignKeysTasksItems.add(TableInfo.ForeignKey("tasks", "CASCADE", "NO ACTION",
            listOf("task_id"), listOf("id")))
        val _indicesTasksItems: MutableSet<TableInfo.Index> = mutableSetOf()
        // false marks the index as not unique, so many items may share one task_id.
        _indicesTasksItems.add(TableInfo.Index("index_tasks_items_task_id", false,
            listOf("task_id"), listOf("ASC")))
        val _infoTasksItems: TableInfo = TableInfo("tasks_items", _columnsTasksItems,
            _foreignKeysTasksItems, _indicesTasksItems)
        val _existingTasksItems: TableInfo = TableInfo.read(connection, "tasks_items")
        if (!_infoTasksItems.equals(_existingTasksItems)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks_items(com.drareno.tasks.data.DBUserTaskItem).
              | Expected:
              |""".trimMargin() + _infoTasksItems + """
              |
              | Found:
              |""".trimMargin() + _existingTasksItems)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow or view tables; writes to either named table notify observers, which
    // lets query flows such as getItems emit again.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "tasks", "tasks_items")
  }

  public override fun clearAllTables() {
    // Empties both listed tables; true is passed because tasks_items holds a foreign key to tasks.
    super.performClear(true, "tasks", "tasks_items")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(TasksDao::class, TasksDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TasksItemsDao::class, TasksItemsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // Applied in order, 1 to 2 and then 2 to 3, so a file at version 1 or 2 can reach version 3.
    _autoMigrations.add(TasksDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(TasksDatabase_AutoMigration_2_3_Impl())
    return _autoMigrations
  }

  public override fun tasksDao(): TasksDao = _tasksDao.value

  public override fun tasksItemsDao(): TasksItemsDao = _tasksItemsDao.value
}
