/*
 * Navigates to the add/edit screen for this reminder's id, the same navigation
 * OpenEditReminderAction performs.
 */
package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity

internal class ReminderClickAction(
    private val screen: RemindersScreen,
    private val reminder: ReminderEntity
) : () -> Unit {
    override fun invoke() {
        screen.router.navigate(AddEditReminderScreenArgs(reminder.id))
    }
}
