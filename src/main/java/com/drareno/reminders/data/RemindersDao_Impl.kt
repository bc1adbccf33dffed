/*
 * Implements RemindersDao on a RoomDatabase by preparing SQLite statements directly, binding
 * ReminderEntity fields by position and reading rows back by column name. Writes go through two
 * adapters: the insert adapter lets the database assign an id, and the update adapter rewrites
 * every column of the row matching the entity's id. Every suspend method runs its block on a
 * connection from performSuspending, with writes inside a transaction and reads outside one.
 * observeAll instead wraps its query in a Flow that reruns when the reminders table changes. Each
 * prepared statement is closed in a finally block.
 */
package com.drareno.reminders.data

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:property-naming")
internal class RemindersDao_Impl(private val __db: RoomDatabase) : RemindersDao {
    /**
     * Binds one entity to the INSERT statement; bind positions 1 to 9 follow the column list in
     * createQuery, so reordering either side alone would write values into the wrong columns.
     */
    private val __insertAdapterOfReminderEntity = object : EntityInsertAdapter<ReminderEntity>() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id:
        // ReminderEntity(id = 0, ...) gets the next id, while id = 5 is stored as 5 and, if row 5
        // already exists, OR ABORT fails the statement with a constraint error and undoes only
        // this statement's changes.
        protected override fun createQuery(): String = "INSERT OR ABORT INTO `reminders` (`id`,`text`,`hour`,`minute`,`isRepeating`,`daysOfWeekMask`,`oneShotYear`,`oneShotMonth`,`oneShotDay`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: ReminderEntity) {
            // The id is bound unchanged here; the nullif in the SQL, not this line, decides that 0
            // means a new id should be assigned.
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.text)
            statement.bindLong(3, entity.hour.toLong())
            statement.bindLong(4, entity.minute.toLong())
            // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers below treat
            // any nonzero stored value as true.
            val _tmp = if (entity.isRepeating) 1L else 0L
            statement.bindLong(5, _tmp)
            statement.bindLong(6, entity.daysOfWeekMask.toLong())
            // The three one-shot date parts are bound independently, each as NULL when absent, so
            // a row can hold any mix of null and non-null parts; nothing here ties them together.
            val _tmpOneShotYear = entity.oneShotYear
            if (_tmpOneShotYear == null) {
                statement.bindNull(7)
            } else {
                statement.bindLong(7, _tmpOneShotYear.toLong())
            }
            val _tmpOneShotMonth = entity.oneShotMonth
            if (_tmpOneShotMonth == null) {
                statement.bindNull(8)
            } else {
                statement.bindLong(8, _tmpOneShotMonth.toLong())
            }
            val _tmpOneShotDay = entity.oneShotDay
            if (_tmpOneShotDay == null) {
                statement.bindNull(9)
            } else {
                statement.bindLong(9, _tmpOneShotDay.toLong())
            }
        }
    }

    /**
     * Uses the same bindings as the insert adapter, plus the id a second time for the WHERE
     * clause.
     */
    private val __updateAdapterOfReminderEntity = object : EntityDeleteOrUpdateAdapter<ReminderEntity>() {
        // Every column is rewritten from the entity, including id set to its own value; if no row
        // has that id, the statement changes nothing and raises no error.
        protected override fun createQuery(): String = "UPDATE OR ABORT `reminders` SET `id` = ?,`text` = ?,`hour` = ?,`minute` = ?,`isRepeating` = ?,`daysOfWeekMask` = ?,`oneShotYear` = ?,`oneShotMonth` = ?,`oneShotDay` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: ReminderEntity) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.text)
            statement.bindLong(3, entity.hour.toLong())
            statement.bindLong(4, entity.minute.toLong())
            val _tmp = if (entity.isRepeating) 1L else 0L
            statement.bindLong(5, _tmp)
            statement.bindLong(6, entity.daysOfWeekMask.toLong())
            val _tmpOneShotYear = entity.oneShotYear
            if (_tmpOneShotYear == null) {
                statement.bindNull(7)
            } else {
                statement.bindLong(7, _tmpOneShotYear.toLong())
            }
            val _tmpOneShotMonth = entity.oneShotMonth
            if (_tmpOneShotMonth == null) {
                statement.bindNull(8)
            } else {
                statement.bindLong(8, _tmpOneShotMonth.toLong())
            }
            val _tmpOneShotDay = entity.oneShotDay
            if (_tmpOneShotDay == null) {
                statement.bindNull(9)
            } else {
                statement.bindLong(9, _tmpOneShotDay.toLong())
            }
            // Position 10 is the WHERE id = ? placeholder; it must repeat entity.id so that the
            // row overwritten is the one the entity was read from.
            statement.bindLong(10, entity.id)
        }
    }

    /**
     * performSuspending(__db, false, true) opens a writable connection and runs the block in a
     * transaction; insertAndReturnId returns the new row's id, which is the auto-assigned id when
     * entity.id was 0.
     */
    public override suspend fun insert(entity: ReminderEntity): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfReminderEntity.insertAndReturnId(_connection, entity)
    }

    /**
     * The affected-row count from handle is discarded, so callers cannot tell whether a row with
     * this id existed.
     */
    public override suspend fun update(entity: ReminderEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfReminderEntity.handle(_connection, entity)
    }

    /**
     * Rows come highest id first; for ids the database assigned itself, that means the most
     * recently inserted reminders come first.
     */
    public override fun observeAll(): Flow<List<ReminderEntity>> {
        val _sql = "SELECT * FROM reminders ORDER BY id DESC"
        // createFlow watches the reminders table: the block runs for the first emission and again
        // after writes to that table, emitting a fresh list each time, including an empty list
        // when the table has no rows.
        return createFlow(__db, false, arrayOf("reminders")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Column positions are looked up by name on each run rather than assumed from
                // SELECT *; getColumnIndexOrThrow fails if a column is missing, for example when
                // the table no longer matches the entity.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfText = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfHour = getColumnIndexOrThrow(_stmt, "hour")
                val _columnIndexOfMinute = getColumnIndexOrThrow(_stmt, "minute")
                val _columnIndexOfIsRepeating = getColumnIndexOrThrow(_stmt, "isRepeating")
                val _columnIndexOfDaysOfWeekMask = getColumnIndexOrThrow(_stmt, "daysOfWeekMask")
                val _columnIndexOfOneShotYear = getColumnIndexOrThrow(_stmt, "oneShotYear")
                val _columnIndexOfOneShotMonth = getColumnIndexOrThrow(_stmt, "oneShotMonth")
                val _columnIndexOfOneShotDay = getColumnIndexOrThrow(_stmt, "oneShotDay")
                val _result = mutableListOf<ReminderEntity>()
                // step() advances one row at a time and returns false after the last row, so an
                // empty table yields an empty list.
                while (_stmt.step()) {
                    val _item: ReminderEntity
                    val _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpText = _stmt.getText(_columnIndexOfText)
                    // Integers come back as Long and are narrowed with toInt(); values written
                    // through the adapters started as Int, so the round trip keeps them unchanged.
                    val _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
                    val _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
                    val _tmpIsRepeating = _stmt.getLong(_columnIndexOfIsRepeating).toInt()
                    val _tmpIsRepeating_1 = _tmpIsRepeating != 0
                    val _tmpDaysOfWeekMask = _stmt.getLong(_columnIndexOfDaysOfWeekMask).toInt()
                    // Each nullable column is checked with isNull before reading, because getLong
                    // on NULL yields 0 and would turn an absent date part into a zero.
                    val _tmpOneShotYear: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotYear)) {
                        _tmpOneShotYear = null
                    } else {
                        _tmpOneShotYear = _stmt.getLong(_columnIndexOfOneShotYear).toInt()
                    }
                    val _tmpOneShotMonth: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotMonth)) {
                        _tmpOneShotMonth = null
                    } else {
                        _tmpOneShotMonth = _stmt.getLong(_columnIndexOfOneShotMonth).toInt()
                    }
                    val _tmpOneShotDay: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotDay)) {
                        _tmpOneShotDay = null
                    } else {
                        _tmpOneShotDay = _stmt.getLong(_columnIndexOfOneShotDay).toInt()
                    }
                    // Arguments are passed positionally in the constructor's parameter order, so
                    // any change to ReminderEntity's field order must be matched here and in the
                    // other readers.
                    _item = ReminderEntity(_tmpId,_tmpText,_tmpHour,_tmpMinute,_tmpIsRepeating_1,_tmpDaysOfWeekMask,_tmpOneShotYear,_tmpOneShotMonth,_tmpOneShotDay)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one reminder; returns null when no row has the id, because the single step() then
     * returns false.
     */
    public override suspend fun getById(id: Long): ReminderEntity? {
        val _sql = "SELECT * FROM reminders WHERE id = ? LIMIT 1"
        // Runs on a read-only connection outside a transaction; the write methods pass the
        // opposite flags.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, id)
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfText = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfHour = getColumnIndexOrThrow(_stmt, "hour")
                val _columnIndexOfMinute = getColumnIndexOrThrow(_stmt, "minute")
                val _columnIndexOfIsRepeating = getColumnIndexOrThrow(_stmt, "isRepeating")
                val _columnIndexOfDaysOfWeekMask = getColumnIndexOrThrow(_stmt, "daysOfWeekMask")
                val _columnIndexOfOneShotYear = getColumnIndexOrThrow(_stmt, "oneShotYear")
                val _columnIndexOfOneShotMonth = getColumnIndexOrThrow(_stmt, "oneShotMonth")
                val _columnIndexOfOneShotDay = getColumnIndexOrThrow(_stmt, "oneShotDay")
                val _result: ReminderEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpText: String
                    _tmpText = _stmt.getText(_columnIndexOfText)
                    val _tmpHour: Int
                    _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
                    val _tmpMinute: Int
                    _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
                    val _tmpIsRepeating: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsRepeating).toInt()
                    _tmpIsRepeating = _tmp != 0
                    val _tmpDaysOfWeekMask: Int
                    _tmpDaysOfWeekMask = _stmt.getLong(_columnIndexOfDaysOfWeekMask).toInt()
                    val _tmpOneShotYear: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotYear)) {
                        _tmpOneShotYear = null
                    } else {
                        _tmpOneShotYear = _stmt.getLong(_columnIndexOfOneShotYear).toInt()
                    }
                    val _tmpOneShotMonth: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotMonth)) {
                        _tmpOneShotMonth = null
                    } else {
                        _tmpOneShotMonth = _stmt.getLong(_columnIndexOfOneShotMonth).toInt()
                    }
                    val _tmpOneShotDay: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotDay)) {
                        _tmpOneShotDay = null
                    } else {
                        _tmpOneShotDay = _stmt.getLong(_columnIndexOfOneShotDay).toInt()
                    }
                    _result = ReminderEntity(_tmpId,_tmpText,_tmpHour,_tmpMinute,_tmpIsRepeating,_tmpDaysOfWeekMask,_tmpOneShotYear,_tmpOneShotMonth,_tmpOneShotDay)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every reminder as a one-time snapshot; unlike observeAll, the query has no ORDER BY,
     * so SQLite may return rows in any order and callers that need a sequence must sort.
     */
    public override suspend fun getAll(): List<ReminderEntity> {
        val _sql = "SELECT * FROM reminders"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfText = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfHour = getColumnIndexOrThrow(_stmt, "hour")
                val _columnIndexOfMinute = getColumnIndexOrThrow(_stmt, "minute")
                val _columnIndexOfIsRepeating = getColumnIndexOrThrow(_stmt, "isRepeating")
                val _columnIndexOfDaysOfWeekMask = getColumnIndexOrThrow(_stmt, "daysOfWeekMask")
                val _columnIndexOfOneShotYear = getColumnIndexOrThrow(_stmt, "oneShotYear")
                val _columnIndexOfOneShotMonth = getColumnIndexOrThrow(_stmt, "oneShotMonth")
                val _columnIndexOfOneShotDay = getColumnIndexOrThrow(_stmt, "oneShotDay")
                val _result = mutableListOf<ReminderEntity>()
                while (_stmt.step()) {
                    val _item: ReminderEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpText: String
                    _tmpText = _stmt.getText(_columnIndexOfText)
                    val _tmpHour: Int
                    _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
                    val _tmpMinute: Int
                    _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
                    val _tmpIsRepeating: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsRepeating).toInt()
                    _tmpIsRepeating = _tmp != 0
                    val _tmpDaysOfWeekMask: Int
                    _tmpDaysOfWeekMask = _stmt.getLong(_columnIndexOfDaysOfWeekMask).toInt()
                    val _tmpOneShotYear: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotYear)) {
                        _tmpOneShotYear = null
                    } else {
                        _tmpOneShotYear = _stmt.getLong(_columnIndexOfOneShotYear).toInt()
                    }
                    val _tmpOneShotMonth: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotMonth)) {
                        _tmpOneShotMonth = null
                    } else {
                        _tmpOneShotMonth = _stmt.getLong(_columnIndexOfOneShotMonth).toInt()
                    }
                    val _tmpOneShotDay: Int?
                    if (_stmt.isNull(_columnIndexOfOneShotDay)) {
                        _tmpOneShotDay = null
                    } else {
                        _tmpOneShotDay = _stmt.getLong(_columnIndexOfOneShotDay).toInt()
                    }
                    _item = ReminderEntity(_tmpId,_tmpText,_tmpHour,_tmpMinute,_tmpIsRepeating,_tmpDaysOfWeekMask,_tmpOneShotYear,_tmpOneShotMonth,_tmpOneShotDay)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the row with the given id inside a write transaction; an id with no matching row
     * deletes nothing and raises no error.
     */
    public override suspend fun deleteById(id: Long): Unit {
        val _sql = "DELETE FROM reminders WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, id)
                // A DELETE produces no result rows, so one step() runs it to completion and its
                // return value is not needed.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Reports the type converter classes this DAO relies on; the list is empty because every
         * column maps directly to Long, Int, nullable Int, Boolean or String in the code above.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
