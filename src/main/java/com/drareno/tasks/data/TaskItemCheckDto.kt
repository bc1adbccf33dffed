/*
 * Serializable request body naming one item, by id, within a tagged task.
 */
package com.drareno.tasks.data

import kotlinx.serialization.Serializable

@Serializable
class TaskItemCheckDto(
        val tag: String,
        val itemId: Long
)
