/*
 * Domain model of a shared task, built from SharedTaskDto by RemoteTaskRepository.
 */
package com.drareno.tasks.data

data class SharedTask(
    val id: Long,
    val name: String,
    val items: List<SharedTaskItem>,
)
