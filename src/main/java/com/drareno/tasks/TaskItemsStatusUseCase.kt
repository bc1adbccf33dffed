/*
 * Fetches IDs of remotely checked items for a tag; a failure or null result becomes an empty set.
 */
package com.drareno.tasks

import com.drareno.tasks.data.TasksApi

class TaskItemsStatusUseCase(
    private val tasksApi: TasksApi,
) {
    /**
     * Requests IDs of items that checked remotely.
     * */
    suspend fun getRemoteCheckedItems(
        tag: String,
    ): Set<Long> = runCatching {
        // A thrown request error goes to getOrElse; duplicate IDs collapse in the set.
        tasksApi.getItemsStatus(
            tag = tag
        ).result
    }.mapCatching { checked: List<Long>? ->
        checked.orEmpty().toSet()
    }.getOrElse { emptySet() }
}
