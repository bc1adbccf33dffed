/*
 * Turns a shared task's tag from a deep link into SharedTaskScreen arguments, passing the tag
 * through unchanged.
 */
package com.drareno.tasks.actions

import com.drareno.tasks.SharedTaskScreen
import com.drareno.tasks_api.TasksDeepLinkActions
import com.drareno.uikit.ScreenArgs

class TasksDeepLinkActionsImpl : TasksDeepLinkActions {
    override fun argsByTaskTag(tag: String): ScreenArgs {
        return SharedTaskScreen.Args(tag = tag)
    }
}
