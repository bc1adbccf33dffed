/*
 * Navigates to the add/edit screen for an existing reminder, passing only its id, not the entity.
 */
package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity

internal class OpenEditReminderAction(
    private val screen: RemindersScreen,
    private val reminder: ReminderEntity
) : () -> Unit {
    override fun invoke() {
        screen.router.navigate(AddEditReminderScreenArgs(reminder.id))
    }
}
