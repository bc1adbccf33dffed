/*
 * Screen arguments that target AddEditTaskItemScreen and carry the task id and an optional item,
 * which defaults to null.
 */
package com.drareno.tasks

import com.drareno.tasks.data.UserTask
import com.drareno.uikit.ScreenArgs

class AddEditTaskItemScreenArgs(val taskId: Long, val item: UserTask.Item? = null) : ScreenArgs {
    override val screen = AddEditTaskItemScreen::class
}
