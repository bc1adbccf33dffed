/*
 * Serializable item form, where a missing isChecked field decodes as false.
 */
package com.drareno.tasks.data

import kotlinx.serialization.Serializable

@Serializable
class SharedTaskItemDto(
    val id: Long,
    val name: String,
    val description: String,
    val isChecked: Boolean = false
)
