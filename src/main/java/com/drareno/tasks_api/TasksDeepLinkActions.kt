/*
 * Contract that turns a task tag string into ScreenArgs.
 */
package com.drareno.tasks_api

import com.drareno.uikit.ScreenArgs

interface TasksDeepLinkActions {

    fun argsByTaskTag(tag: String): ScreenArgs
}
