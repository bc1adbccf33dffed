/*
 * Asks the user, through the screen's router, to confirm deleting this reminder; the question
 * quotes the reminder's text, and the deletion runs only from DeleteReminderAction, passed as
 * onConfirm.
 */
package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity
import com.drareno.system.deleteQuestionOf
import com.drareno.uikit.controls.question

internal class ConfirmDeleteReminderAction(
    private val screen: RemindersScreen,
    private val reminder: ReminderEntity
) : () -> Unit {
    override fun invoke() {
        screen.router.question(
            question = screen.resourceProvider.deleteQuestionOf(reminder.text),
            onConfirm = DeleteReminderAction(screen, reminder),
            isDangerous = true
        )
    }
}
