/*
 * Fetches a shared task by tag through TasksApi, converting the returned DTO and each of its items
 * into domain models, and sends item check requests. Both calls throw IllegalStateException
 * through error() when the response result is null.
 */
package com.drareno.tasks.data

class RemoteTaskRepository(
    private val tasksApi: TasksApi,
) {
    suspend fun getTaskByTag( tag: String ): SharedTask {
        val task = tasksApi.getSharedTask( tag ).result
            ?: error( "No task found with tag: $tag" )
        return SharedTask(
            id = task.id,
            name = task.name,
            items = task.items.map { it.toModel() },
        )
    }

    suspend fun makeChecked( tag: String, itemId: Long ): Boolean {
        val request = TaskItemCheckDto(
            tag = tag,
            itemId = itemId,
        )
        val checkResult = tasksApi
            .markChecked( request )
            .result
            ?: error( "No task found with tag: $tag" )
        // Returns the checked state reported in the response, which need not be true.
        return checkResult.isChecked
    }

    private fun SharedTaskItemDto.toModel(): SharedTaskItem {
        return SharedTaskItem(
            id = id,
            name = name,
            description = description,
            isChecked = isChecked,
        )
    }
}
