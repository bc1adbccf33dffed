/*
 * Draws one reminder as a full-width clickable card. It takes the expired and past-slot flags and
 * the next trigger time from ReminderScheduleCalculator, picks a background tint from the flags,
 * and passes the same values to ReminderCardBody so the tint and the body agree.
 */
package com.drareno.reminders

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.drareno.reminders.data.ReminderEntity
import com.drareno.uikit.controls.Card

internal class RemindersListItem(
    private val items: List<ReminderEntity>,
    private val screen: RemindersScreen,
) {
    @Composable
    operator fun LazyItemScope.invoke(i: Int) {
        // The index must lie within items, or this throws.
        val r = items[i]
        val expired = ReminderScheduleCalculator.isExpiredOneShot(r)
        // The slot check runs only for repeating reminders, because && short-circuits.
        val repeatingPast = r.isRepeating && ReminderScheduleCalculator.isTodaysRepeatingSlotPast(r)
        val nextMillis = ReminderScheduleCalculator.nextTriggerMillis(r)
        Card(
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(screen, r) { ReminderClickAction(screen, r) },
            backgroundColor = when {
                // Expired is checked first, so it wins when both flags are set.
                expired -> MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.45f)
                repeatingPast -> MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.55f)
                else -> MaterialTheme.colorScheme.surfaceContainerLow
            },
        ) {
            ReminderCardBody(
                screen = screen,
                reminder = r,
                expired = expired,
                repeatingPast = repeatingPast,
                nextMillis = nextMillis,
            )
        }
    }
}
