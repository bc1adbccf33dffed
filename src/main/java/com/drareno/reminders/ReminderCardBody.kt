/*
 * Draws one reminder's card row: a text column on the left, then edit and delete icon buttons. The
 * caller decides expired and nextMillis; this composable only picks which status line to show from
 * them. It gets the summary text and the trigger formatting from the screen.
 */
package com.drareno.reminders

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.drareno.reminders.data.ReminderEntity

/**
 * The reminder's text, its schedule summary and its next trigger (or the expired mark), with edit
 * and delete buttons. Delete asks for confirmation first.
 */
@Composable
internal fun ReminderCardBody(
    screen: RemindersScreen,
    reminder: ReminderEntity,
    expired: Boolean,
    repeatingPast: Boolean,
    nextMillis: Long?,
) {
    // The column's weight(1f) takes all the width the two buttons leave, so long text wraps
    // instead of pushing the buttons off the row.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = reminder.text, style = MaterialTheme.typography.titleMedium)
            Text(
                text = screen.reminderSummary(reminder),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // A reminder with no next trigger and not expired (no days, or no date) shows no line.
            if (expired) {
                // expired is checked first, so an expired reminder shows only the expired mark
                // even when nextMillis is not null.
                Text(
                    text = stringResource(R.string.reminders_list_expired),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            } else if (nextMillis != null) {
                Text(
                    text = stringResource(R.string.reminders_list_next_trigger, screen.formatNextTriggerSummary(nextMillis)),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // remember, keyed on screen and reminder, keeps the same click object across
        // recompositions and builds a new one only when either changes.
        IconButton(onClick = remember(screen, reminder) { OpenEditReminderAction(screen, reminder) }) {
            remindersEditIcon()
        }
        IconButton(onClick = remember(screen, reminder) { ConfirmDeleteReminderAction(screen, reminder) }) {
            remindersDeleteIcon()
        }
    }
}
