/*
 * Deletes one reminder through the screen; ConfirmDeleteReminderAction hands it over as the
 * confirm callback.
 */
package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity

internal class DeleteReminderAction(
    private val screen: RemindersScreen,
    private val reminder: ReminderEntity
) : () -> Unit {
    override fun invoke() {
        screen.deleteReminder(reminder)
    }
}
