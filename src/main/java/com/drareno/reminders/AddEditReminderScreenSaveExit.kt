/*
 * Leaves the add/edit reminder screen through its router without saving.
 */
package com.drareno.reminders

internal class AddEditReminderScreenSaveExit(
    private val screen: AddEditReminderScreen,
) {
    fun run() {
        screen.router.exit()
    }
}
