/*
 * Interface for reading and writing plain text on the system clipboard.
 */
package com.drareno.system

interface ClipboardController {
    fun getText(): String

    fun setText(text: String)
}
