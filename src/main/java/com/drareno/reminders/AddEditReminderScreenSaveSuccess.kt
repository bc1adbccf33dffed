/*
 * Checks the reminder schedule, then inserts or updates it through the repository.
 */
package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity

internal class AddEditReminderScreenSaveSuccess(
    private val screen: AddEditReminderScreen,
) {
    suspend fun run(): Boolean {
        // Returns false without saving when a repeating reminder has no days or a one-shot
        // reminder has no date.
        if (screen.isRepeating) {
            if (screen.daysMask == 0) return false
        } else {
            if (screen.oneShotDate == null) return false
        }

        val entity = screen.buildEntity(screen.editingId ?: 0)
        if (screen.editingId == null) {
            screen.repository.insert(entity)
        } else {
            screen.repository.update(entity)
        }

        return true
    }
}
