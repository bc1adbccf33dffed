/*
 * Serializable wire form of a shared task, which getTaskByTag maps to SharedTask.
 */
package com.drareno.tasks.data

import kotlinx.serialization.Serializable

@Serializable
class SharedTaskDto(
    val id: Long,
    val name: String,
    val items: List<SharedTaskItemDto>,
)
