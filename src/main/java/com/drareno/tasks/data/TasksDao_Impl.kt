/*
 * Backs TasksDao with a RoomDatabase and the tasks table, mapping the columns id, name and tag to
 * DBUserTask(id, name, remoteTag). Each of the three writes runs one prepared adapter statement
 * inside performSuspending as a write transaction. The two reads are Flows from createFlow that
 * re-run their query whenever the tasks table changes. Every read looks up column positions by
 * name and closes its statement in a finally block, whatever happens while rows are mapped.
 */
package com.drareno.tasks.data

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
internal class TasksDao_Impl(private val __db: RoomDatabase) : TasksDao {
    private val __insertAdapterOfDBUserTask = object : EntityInsertAdapter<DBUserTask>() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a fresh rowid. remoteTag is stored
        // in the column `tag`.
        protected override fun createQuery(): String = "INSERT OR ABORT INTO `tasks` (`id`,`name`,`tag`) VALUES (nullif(?, 0),?,?)"

        // Indexes 1 to 3 follow the placeholders of createQuery in order.
        protected override fun bind(statement: SQLiteStatement, entity: DBUserTask) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.remoteTag)
        }
    }

    // Only the id is bound, so DBUserTask.deleted(id) is enough to remove a task. Its items go
    // with it through ON DELETE CASCADE.
    private val __deleteAdapterOfDBUserTask = object : EntityDeleteOrUpdateAdapter<DBUserTask>() {
        protected override fun createQuery(): String = "DELETE FROM `tasks` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: DBUserTask) {
            statement.bindLong(1, entity.id)
        }
    }

    /**
     * OR ABORT makes a constraint failure throw and undo this statement.
     */
    private val __updateAdapterOfDBUserTask = object : EntityDeleteOrUpdateAdapter<DBUserTask>() {
        protected override fun createQuery(): String = "UPDATE OR ABORT `tasks` SET `id` = ?,`name` = ?,`tag` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: DBUserTask) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.name)
            statement.bindText(3, entity.remoteTag)
            // The id is bound both as the new value and as the WHERE key, so an update never
            // changes a row's id.
            statement.bindLong(4, entity.id)
        }
    }

    /**
     * The flags false, true mean not read-only and inside a transaction. insertAndReturnId returns
     * the rowid, so add(DBUserTask(0, name, tag)) returns the id SQLite chose, say 7.
     */
    public override suspend fun add(value: DBUserTask): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfDBUserTask.insertAndReturnId(_connection, value)
    }

    /**
     * A value whose id matches no row deletes nothing and does not throw.
     */
    public override suspend fun remove(value: DBUserTask): Unit = performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfDBUserTask.handle(_connection, value)
    }

    /**
     * An id with no row changes nothing, because the row is matched by id alone.
     */
    public override suspend fun update(value: DBUserTask): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfDBUserTask.handle(_connection, value)
    }

    public override fun getAllTasks(): Flow<List<DBUserTask>> {
        val _sql = "SELECT * FROM tasks"
        // Each emission is the whole table again after any change to tasks, even a change to one
        // row.
        return createFlow(__db, false, arrayOf("tasks")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                // The column is named tag in SQL but fills remoteTag.
                val _columnIndexOfRemoteTag = getColumnIndexOrThrow(_stmt, "tag")
                val _result = mutableListOf<DBUserTask>()
                // An empty table ends the loop at once and emits an empty list.
                while (_stmt.step()) {
                    val _item: DBUserTask
                    val _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpRemoteTag = _stmt.getText(_columnIndexOfRemoteTag)
                    _item = DBUserTask(_tmpId,_tmpName,_tmpRemoteTag)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Emits null while no row has this id, e.g. after the task is deleted.
     */
    public override fun getTask(id: Long): Flow<DBUserTask?> {
        val _sql = "SELECT * FROM tasks WHERE id = ?"
        return createFlow(__db, false, arrayOf("tasks")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, id)
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfRemoteTag = getColumnIndexOrThrow(_stmt, "tag")
                val _result: DBUserTask?
                if (_stmt.step()) {
                    // Only the first matching row is read.
                    val _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpRemoteTag = _stmt.getText(_columnIndexOfRemoteTag)
                    _result = DBUserTask(_tmpId,_tmpName,_tmpRemoteTag)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Every column reads as Long or String, so no type converters are needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
