/*
 * Holds a stored item of a user task, linked by taskId; deleted(id) keeps only the id, zeroes
 * taskId and empties every text field.
 */
package com.drareno.tasks.data

class DBUserTaskItem(
    val id: Long,
    val taskId: Long,
    val name: String,
    val description: String,
    val extra: String
) {
    companion object {
        fun deleted(id: Long) = DBUserTaskItem(
            id = id,
            taskId = 0,
            name = "",
            description = "",
            extra = ""
        )
    }
}
