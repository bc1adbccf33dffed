/*
 * Implements the clipboard interface over the system ClipboardManager, which is looked up once at
 * construction. Reading joins the text of every item in the primary clip, and writing replaces the
 * primary clip with a single plain-text item.
 */
package com.drareno.system

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.core.content.ContextCompat

internal class ClipboardControllerImpl(context: Context) : ClipboardController {

    /**
     * checkNotNull makes construction throw IllegalStateException when the service is unavailable.
     */
    private val clipboardManager: ClipboardManager =
        checkNotNull(ContextCompat.getSystemService(context, ClipboardManager::class.java))

    override fun getText(): String {
        // With no primary clip, the result is an empty string.
        val clip = clipboardManager.primaryClip ?: return ""
        val itemCount = clip.itemCount

        val stringBuilder = StringBuilder()
        // The text of all items is concatenated with no separator; items without text add nothing.
        for (i in 0 until itemCount) {
            val item: ClipData.Item? = clip.getItemAt(i)
            stringBuilder.append(item?.text ?: "")
        }

        return stringBuilder.toString()
    }

    override fun setText(text: String) {
        // The clip gets an empty label and only the given text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", text))
    }
}
