package com.drareno.system

import android.content.Context

/**
 * Reads the strings from the app's resources, formatted with the given arguments.
 */
internal class ResourceProviderImpl(private val context: Context) : ResourceProvider {
    override fun getString(resId: Int, vararg formatArgs: Any?): String =
        context.getString(resId, *formatArgs)
}
