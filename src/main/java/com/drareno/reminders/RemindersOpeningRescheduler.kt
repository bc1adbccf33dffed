/*
 * Asks the screen's repository to reschedule all alarms inside runCatching, so thrown exceptions
 * never reach the caller.
 */
package com.drareno.reminders

internal class RemindersOpeningRescheduler(
    private val screen: RemindersScreen,
) {
    suspend operator fun invoke() {
        // Failures are ignored.
        runCatching {
            screen.repository.rescheduleAllAlarms()
        }
    }
}
