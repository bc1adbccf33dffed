package com.drareno.reminders

import com.drareno.uikit.ScreenArgs

/**
 * Add (null) or edit (existing id).
 */
class AddEditReminderScreenArgs(
    val reminderId: Long? = null,
) : ScreenArgs {
    /**
     * Names the screen class these arguments belong to.
     */
    override val screen = AddEditReminderScreen::class
}
