/*
 * Plain task and item values, with each item carrying a ColorMark.
 */
package com.drareno.tasks.data

class UserTask(
    val id: Long,
    val name: String,
    val remoteTag: String,
) {

    class Item(
        val id: Long,
        val name: String,
        val description: String,
        val colorMark: ColorMark,
    )
}
