/*
 * Looks up resource strings with format arguments and adds a helper that builds the delete
 * question for a given name.
 */
package com.drareno.system

import androidx.annotation.StringRes

interface ResourceProvider {
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String
}

fun ResourceProvider.deleteQuestionOf(name: String): String =
    getString(R.string.system_question_delete, name)
