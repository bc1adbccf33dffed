/*
 * Backs TasksItemsDao with the tasks_items table, whose rows map column by column to
 * DBUserTaskItem(id, taskId, name, description, extra), with task_id filling taskId. Inserts,
 * deletes and updates run their prepared adapter statements inside a write transaction. getItems
 * is a Flow that re-queries one task's items whenever tasks_items changes. getItem is a single
 * suspending read-only lookup with no observation, and it returns null when no row matches. Both
 * reads resolve columns by name and close their statement in finally.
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
internal class TasksItemsDao_Impl(private val __db: RoomDatabase) : TasksItemsDao {
    private val __insertAdapterOfDBUserTaskItem = object : EntityInsertAdapter<DBUserTaskItem>() {
        // taskId is stored in the column `task_id`; an id of 0 lets SQLite assign the key.
        protected override fun createQuery(): String = "INSERT OR ABORT INTO `tasks_items` (`id`,`task_id`,`name`,`description`,`extra`) VALUES (nullif(?, 0),?,?,?,?)"

        // Placeholder 1 is the id, which nullif clears when it is 0; the rest follow the column
        // list.
        protected override fun bind(statement: SQLiteStatement, entity: DBUserTaskItem) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.taskId)
            statement.bindText(3, entity.name)
            statement.bindText(4, entity.description)
            statement.bindText(5, entity.extra)
        }
    }

    /**
     * Only the id is bound, so the other fields of the value play no part in the delete.
     */
    private val __deleteAdapterOfDBUserTaskItem = object : EntityDeleteOrUpdateAdapter<DBUserTaskItem>() {
        protected override fun createQuery(): String = "DELETE FROM `tasks_items` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: DBUserTaskItem) {
            statement.bindLong(1, entity.id)
        }
    }

    // task_id is rewritten too, so an update with another taskId moves the item to that task.
    private val __updateAdapterOfDBUserTaskItem = object : EntityDeleteOrUpdateAdapter<DBUserTaskItem>() {
        protected override fun createQuery(): String = "UPDATE OR ABORT `tasks_items` SET `id` = ?,`task_id` = ?,`name` = ?,`description` = ?,`extra` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: DBUserTaskItem) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.taskId)
            statement.bindText(3, entity.name)
            statement.bindText(4, entity.description)
            statement.bindText(5, entity.extra)
            // The id is bound twice, as the new value and as the WHERE key, so the row keeps its
            // key while its other columns change.
            statement.bindLong(6, entity.id)
        }
    }

    /**
     * All values go in one transaction, so if any row aborts, the exception leaves the transaction
     * uncommitted and no item of the batch is kept. No ids are returned, unlike TasksDao.add.
     */
    public override suspend fun add(vararg value: DBUserTaskItem): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfDBUserTaskItem.insert(_connection, value)
    }

    /**
     * Deleting an id that has no row is a no-op.
     */
    public override suspend fun remove(value: DBUserTaskItem): Unit = performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfDBUserTaskItem.handle(_connection, value)
    }

    public override suspend fun update(value: DBUserTaskItem): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfDBUserTaskItem.handle(_connection, value)
    }

    /**
     * The Flow watches the whole tasks_items table, so an edit to another task's items also
     * triggers a re-query and emits this task's list again.
     */
    public override fun getItems(taskId: Long): Flow<List<DBUserTaskItem>> {
        val _sql = "SELECT * FROM tasks_items WHERE task_id = ?"
        return createFlow(__db, false, arrayOf("tasks_items")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // A taskId with no items gives an empty list, not null.
                _stmt.bindLong(1, taskId)
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTaskId = getColumnIndexOrThrow(_stmt, "task_id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfExtra = getColumnIndexOrThrow(_stmt, "extra")
                val _result = mutableListOf<DBUserTaskItem>()
                while (_stmt.step()) {
                    val _item: DBUserTaskItem
                    val _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpTaskId = _stmt.getLong(_columnIndexOfTaskId)
                    val _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpExtra = _stmt.getText(_columnIndexOfExtra)
                    _item = DBUserTaskItem(_tmpId,_tmpTaskId,_tmpName,_tmpDescription,_tmpExtra)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getItem(id: Long): DBUserTaskItem? {
        val _sql = "SELECT * FROM tasks_items WHERE id = ?"
        // The flags true, false mean a read-only call outside a transaction. Unlike getItems,
        // nothing is observed, so the result is a one-time snapshot.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, id)
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTaskId = getColumnIndexOrThrow(_stmt, "task_id")
                val _columnIndexOfName = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfDescription = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfExtra = getColumnIndexOrThrow(_stmt, "extra")
                val _result: DBUserTaskItem?
                if (_stmt.step()) {
                    val _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpTaskId = _stmt.getLong(_columnIndexOfTaskId)
                    val _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    val _tmpExtra = _stmt.getText(_columnIndexOfExtra)
                    _result = DBUserTaskItem(_tmpId,_tmpTaskId,_tmpName,_tmpDescription,_tmpExtra)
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
         * All five columns read as Long or String, so no converters are listed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
