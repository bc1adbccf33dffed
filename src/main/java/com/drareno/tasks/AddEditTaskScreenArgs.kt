/*
 * Screen arguments that target AddEditTaskScreen and carry an optional task, which defaults to
 * null.
 */
package com.drareno.tasks

import com.drareno.tasks.data.UserTask
import com.drareno.uikit.ScreenArgs

class AddEditTaskScreenArgs(val task: UserTask? = null) : ScreenArgs {
    override val screen = AddEditTaskScreen::class
}
