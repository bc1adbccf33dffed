/*
 * Opens, checks and tracks the single reminders table for Room. When the database opens, the open
 * delegate creates the table on first use, compares the table on disk with the expected columns,
 * keys and indices, and starts invalidation tracking on the connection. The invalidation tracker
 * then watches only reminders, and no auto-migrations are declared.
 */
package com.drareno.reminders.data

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
class RemindersDatabase_Impl : RemindersDatabase() {
  /**
   * The DAO is built once, on first access, and then reused.
   */
  private val _remindersDao: Lazy<RemindersDao> = lazy {
    // The DAO receives this database and runs its queries through it.
    RemindersDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1. Room itself writes the first hash into room_master_table after
    // createAllTables and checks it on every open.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "50b988bce92a89b3a1d577672598d6aa", "3ccd28d1b41e476c2d55cd0a03454373") {
      // IF NOT EXISTS makes a repeat call on an existing table do nothing.
      public override fun createAllTables(connection: SQLiteConnection) {
        // The columns follow ReminderEntity; the one-shot date parts are the only nullable ones.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `hour` INTEGER NOT NULL, `minute` INTEGER NOT NULL, `isRepeating` INTEGER NOT NULL, `daysOfWeekMask` INTEGER NOT NULL, `oneShotYear` INTEGER, `oneShotMonth` INTEGER, `oneShotDay` INTEGER)")
      }

      // Dropping the one table leaves no user table, so createAllTables can build it again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `reminders`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up the invalidation tracker on this connection each time the database opens.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS content-sync triggers before a migration; this schema declares no FTS
        // tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsReminders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments after the type are NOT NULL, primary-key position (1 for id, 0 for all
        // others), default value and origin.
        _columnsReminders.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("hour", TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("minute", TableInfo.Column("minute", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("isRepeating", TableInfo.Column("isRepeating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("daysOfWeekMask", TableInfo.Column("daysOfWeekMask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("oneShotYear", TableInfo.Column("oneShotYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("oneShotMonth", TableInfo.Column("oneShotMonth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminders.put("oneShotDay", TableInfo.Column("oneShotDay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty foreign-key and index sets mean that a table on disk with any index or foreign key
        // fails the check.
        val _foreignKeysReminders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReminders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReminders: TableInfo = TableInfo("reminders", _columnsReminders, _foreignKeysReminders, _indicesReminders)
        // Reads the actual table description from the open connection for comparison.
        val _existingReminders: TableInfo = TableInfo.read(connection, "reminders")
        if (!_infoReminders.equals(_existingReminders)) {
          // A mismatch returns false with the expected and found descriptions, and Room refuses to
          // open the database with that message.
          return RoomOpenDelegate.ValidationResult(false, """
              |reminders(com.drareno.reminders.data.ReminderEntity).
              | Expected:
              |""".trimMargin() + _infoReminders + """
              |
              | Found:
              |""".trimMargin() + _existingReminders)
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
    // No FTS shadow tables and no views depend on reminders, so both maps stay empty.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // observeAll re-runs after every write to this table.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminders")
  }

  public override fun clearAllTables() {
    // false says the database has no foreign keys; all rows of reminders are deleted.
    super.performClear(false, "reminders")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Lists the converter classes the DAO needs, as RemindersDao_Impl reports them.
    _typeConvertersMap.put(RemindersDao::class, RemindersDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or auto-migrations exist, so both results are empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the one lazily built DAO.
   */
  public override fun remindersDao(): RemindersDao = _remindersDao.value
}
