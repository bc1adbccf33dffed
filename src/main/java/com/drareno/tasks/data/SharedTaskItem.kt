/*
 * Domain model of one task item, carrying its checked state.
 */
package com.drareno.tasks.data

data class SharedTaskItem(
    val id: Long,
    val name: String,
    val description: String,
    val isChecked: Boolean,
)
