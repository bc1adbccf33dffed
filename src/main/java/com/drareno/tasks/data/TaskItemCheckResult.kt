/*
 * Serializable reply holding an item's checked state after a mark request.
 */
package com.drareno.tasks.data

import kotlinx.serialization.Serializable

@Serializable
class TaskItemCheckResult(
        val isChecked: Boolean
)
