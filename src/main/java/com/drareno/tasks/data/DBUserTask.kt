/*
 * Holds a stored user task; deleted(id) builds a record that keeps only the id, with empty name
 * and remoteTag.
 */
package com.drareno.tasks.data

data class DBUserTask(
    val id: Long,
    val name: String,
    val remoteTag: String
) {
    companion object {
        fun deleted(id: Long) = DBUserTask(
            id = id,
            name = "",
            remoteTag = ""
        )
    }
}
