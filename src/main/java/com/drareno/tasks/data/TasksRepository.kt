/*
 * Turns stored task and item rows from two DAOs into sorted model lists and writes edits back to
 * them. Reads return flows that re-map every emitted list, and writes are suspend calls. Items
 * point to their task through taskId. An item's color mark is kept as the first "|"-separated
 * field of its extra string: the write methods build that string and getTaskItems parses it back.
 */
package com.drareno.tasks.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class TasksRepository(
    private val tasksDao: TasksDao,
    private val tasksItemsDao: TasksItemsDao
) {
    fun getTasks(): Flow<List<UserTask>> {
        // Sorting by the lowercased name makes the order ignore case, so "apple" comes before
        // "Banana".
        return tasksDao.getAllTasks()
            .map { list -> list.map { task -> task.toModel() }.sortedBy { it.name.lowercase() } }
    }

    // Each comma-separated entry becomes an item; text in parentheses is its description. An entry
    // with no ")" after its first "(" is taken whole as the name.
    suspend fun addNewTask(name: String, description: String) {
        // Every item takes the id returned by this insert as its taskId, so the task must be added
        // before its items.
        val taskId = tasksDao.add(DBUserTask(0L, name, ""))
        val items = description
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { item ->
                if (item.contains("(") && item.lastIndexOf(")") > item.indexOf("(")) {
                    DBUserTaskItem(
                        id = 0L,
                        taskId = taskId,
                        name = item.substring(0, item.indexOf("(")).trim(),
                        description = item.substring(item.indexOf("(") + 1, item.lastIndexOf(")")).trim(),
                        extra = listOf(ColorMark.None.value).joinToString("|")
                    )
                } else {
                    DBUserTaskItem(
                        id = 0L,
                        taskId = taskId,
                        name = item.trim(),
                        description = "",
                        extra = listOf(ColorMark.None.value).joinToString("|")
                    )
                }
            }
        // All items go to the DAO in one call. A blank description gives an empty array.
        tasksItemsDao.add(*items.toTypedArray())
    }

    suspend fun deleteTask(taskId: Long) {
        tasksDao.remove(DBUserTask.deleted(taskId))
    }

    fun getTask(taskId: Long): Flow<UserTask> {
        // mapNotNull drops null rows, so this flow emits nothing while no task has this id.
        return tasksDao.getTask(taskId)
            .mapNotNull { dbUserTask -> dbUserTask?.toModel() }
    }

    fun getTaskItems(taskId: Long): Flow<List<UserTask.Item>> {
        return tasksItemsDao.getItems(taskId).map { dbUserTaskItems ->
            dbUserTaskItems.map { item ->
                val mark = item.extra.split("|").getOrNull(0) ?: ""
                UserTask.Item(
                    item.id,
                    item.name,
                    item.description,
                    ColorMark.values().find { it.value == mark } ?: ColorMark.None
                )
            }.sortedBy { it.name.lowercase() }
        }
    }

    suspend fun deleteTaskItem(itemId: Long) {
        tasksItemsDao.remove(DBUserTaskItem.deleted(itemId))
    }

    suspend fun updateTaskName(taskId: Long, name: String) {
        // first() takes the current row, and !! throws if no task has this id.
        val task = tasksDao.getTask(taskId).first()!!
        tasksDao.update(task.copy(name = name))
    }

    suspend fun addItem(id: Long, taskId: Long, name: String, description: String, colorMark: ColorMark) {
        val item = DBUserTaskItem(id, taskId, name, description, listOf(colorMark.value).joinToString("|"))
        tasksItemsDao.add(item)
    }

    suspend fun updateItem(id: Long, taskId: Long, name: String, description: String, colorMark: ColorMark) {
        val item = DBUserTaskItem(id, taskId, name, description, listOf(colorMark.value).joinToString("|"))
        tasksItemsDao.update(item)
    }

    private fun DBUserTask.toModel(): UserTask {
        return UserTask(id, name, remoteTag)
    }

    suspend fun updateRemoteTag(userTask: UserTask, tag: String) {
        // The row is rebuilt from the model, so the stored name is also replaced with
        // userTask.name.
        tasksDao.update(DBUserTask(userTask.id, userTask.name, tag))
    }
}
