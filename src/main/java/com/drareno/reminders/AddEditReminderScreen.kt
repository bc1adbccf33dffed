/*
 * Shows a form for creating or editing one reminder, with its text, a time of day, and either a
 * one-time date or a set of weekdays. The form fields are Compose snapshot state, so the editors
 * in Content and the pickers redraw whenever a field changes. setArgs stores the id of the
 * reminder to edit, and onOpening either defaults the date to today or loads that row into the
 * fields, so setArgs has to run first for an existing row to load. The Controls save button is
 * enabled by canSave and calls save, which builds an entity from the fields with buildEntity,
 * inserts or updates it off the main thread, and then exits with a true result. The label lambdas
 * at the bottom hold button and chip content.
 */
package com.drareno.reminders

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.drareno.reminders.data.ReminderEntity
import com.drareno.uikit.ScreenArgs
import com.drareno.uikit.controls.BottomSheetTitle
import com.drareno.uikit.controls.EditField
import com.drareno.uikit.controls.OverlapTopDialogScreen
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.joda.time.Instant
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Form state lives in properties of the screen object, so it lasts as long as the screen instance
 * does.
 */
class AddEditReminderScreen(
    internal val repository: RemindersRepository,
) : OverlapTopDialogScreen() {

    /**
     * Null means a new reminder. It also picks the title, the confirm label, and insert versus
     * update in save.
     */
    internal var editingId: Long? = null
    private var text by mutableStateOf("")
    /**
     * 24-hour values, defaulting to 09:00. The time picker is created with is24Hour = true to
     * match.
     */
    private var hour by mutableIntStateOf(9)
    private var minute by mutableIntStateOf(0)
    /**
     * Chooses which schedule is active. Switching it keeps the other mode's values in memory, and
     * buildEntity drops them.
     */
    internal var isRepeating by mutableStateOf(false)
    /**
     * Holds one bit per weekday, as given by ReminderScheduleCalculator.dayBit. A value of 0 means
     * no days are selected, and canSave then blocks a repeating reminder.
     */
    internal var daysMask by mutableIntStateOf(0)
    /**
     * Null means no date has been chosen, and canSave then blocks a one-time reminder.
     */
    internal var oneShotDate by mutableStateOf<LocalDate?>(null)
    private var showDatePicker by mutableStateOf(false)
    private var showTimePicker by mutableStateOf(false)

    override fun setArgs(args: ScreenArgs) {
        // Any other ScreenArgs type makes this cast throw a ClassCastException.
        val reminderArgs = args as AddEditReminderScreenArgs
        editingId = reminderArgs.reminderId
    }

    override fun onOpening() {
        val id = editingId
        if (id == null) {
            // A new reminder starts on today in the device's default zone, so a one-time reminder
            // needs only text before it can be saved.
            oneShotDate = LocalDate.now(DateTimeZone.getDefault())
        } else {
            // The row loads asynchronously, so the default fields show until the coroutine assigns
            // the loaded values. If getById returns null, the fields keep those defaults.
            screenScope.launch {
                val reminder = repository.getById(id) ?: return@launch
                text = reminder.text
                hour = reminder.hour
                minute = reminder.minute
                isRepeating = reminder.isRepeating
                daysMask = reminder.daysOfWeekMask
                // The date is restored only when all three parts are stored. Otherwise oneShotDate
                // stays null and saving as one-time stays disabled until a date is picked.
                if (!reminder.isRepeating &&
                    reminder.oneShotYear != null &&
                    reminder.oneShotMonth != null &&
                    reminder.oneShotDay != null
                ) {
                    oneShotDate = LocalDate(
                        reminder.oneShotYear,
                        reminder.oneShotMonth,
                        reminder.oneShotDay,
                    )
                }
            }
        }
    }

    /** The save in progress: a second tap while it runs starts no second save. */
    private var saving: Job? = null

    private fun save() {
        // If a save is still running, the tap is ignored. Once that job has finished, a new save
        // is allowed.
        if (saving?.isActive == true) return
        saving = screenScope.launch {
            // Any exception from insert or update is caught here, which makes saved false instead
            // of crashing the coroutine.
            val saved = runCatching {
                withContext(Dispatchers.IO) {
                    val id = editingId
                    if (id == null) {
                        // Id 0 is passed for a new row. The repository sets the alarm under the id
                        // returned by insert, so the alarm refers to the stored row.
                        repository.insert(buildEntity(0))
                    } else {
                        // The repository moves the alarm to the updated schedule.
                        repository.update(buildEntity(id))
                    }
                    // The block reaches true only when insert or update returned without throwing.
                    true
                }
            }.getOrElse {
                // On failure the trace is printed and the screen stays open with all fields
                // intact, so Save can be tapped again.
                it.printStackTrace()
                false
            }

            if (saved) {
                // Navigation must run on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    // Exits with true only after a successful write. The close and Cancel paths
                    // call exit() without a result.
                    router.exit(true)
                }
            }
        }
    }

    /**
     * Text of only spaces counts as blank. For example, "  " with any schedule gives false, and so
     * does "Call" with repeating on and daysMask 0.
     */
    private val canSave: Boolean
        get() = text.isNotBlank() && if (isRepeating) {
            daysMask != 0
        } else {
            oneShotDate != null
        }

    /**
     * Keeps only the active schedule in the entity. For example, a repeating reminder that still
     * has oneShotDate set is stored with null year, month and day. A one-time reminder with
     * daysMask 5 is stored with mask 0. The text is trimmed before storing.
     */
    internal fun buildEntity(id: Long): ReminderEntity {
        // This local copy lets the null check smart-cast, which the delegated property cannot do.
        val oneShotDate = oneShotDate
        val oneShotYear: Int?
        val oneShotMonth: Int?
        val oneShotDay: Int?
        if (!isRepeating && oneShotDate != null) {
            oneShotYear = oneShotDate.year
            oneShotMonth = oneShotDate.monthOfYear
            oneShotDay = oneShotDate.dayOfMonth
        } else {
            oneShotYear = null
            oneShotMonth = null
            oneShotDay = null
        }
        return ReminderEntity(
            id = id,
            text = text.trim(),
            hour = hour,
            minute = minute,
            isRepeating = isRepeating,
            daysOfWeekMask = daysMask.takeIf { isRepeating } ?: 0,
            oneShotYear = oneShotYear,
            oneShotMonth = oneShotMonth,
            oneShotDay = oneShotDay,
        )
    }

    @Composable
    override fun Content(scope: ColumnScope) {
        // The date picker works with UTC midnight millis.
        val zoneId = DateTimeZone.UTC
        // The formatter is built once and kept across recompositions. It uses the medium date
        // style of the default locale.
        val dateFormatter = remember {
            DateTimeFormat.mediumDate().withLocale(Locale.getDefault())
        }

        if (showDatePicker) {
            // This state is created only while the dialog is shown, so each opening starts from
            // the current oneShotDate. A null date leaves nothing preselected.
            val datePickerState = rememberDatePickerState(
                initialSelectedDateMillis = oneShotDate
                    ?.toDateTimeAtStartOfDay(zoneId)
                    ?.millis,
            )
            DatePickerDialog(
                onDismissRequest = { showDatePicker = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            datePickerState.selectedDateMillis?.let { millis ->
                                oneShotDate = Instant.ofEpochMilli(millis)
                                    .toDateTime(zoneId)
                                    .toLocalDate()
                            }
                            showDatePicker = false
                        },
                    ) {
                        Text("OK")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDatePicker = false }) {
                        Text(stringResource(R.string.reminders_cancel))
                    }
                },
            ) {
                DatePicker(state = datePickerState)
            }
        }

        if (showTimePicker) {
            // The state is seeded from the current hour and minute each time the dialog opens.
            val timePickerState = rememberTimePickerState(
                initialHour = hour,
                initialMinute = minute,
                is24Hour = true,
            )
            AlertDialog(
                onDismissRequest = { showTimePicker = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            hour = timePickerState.hour
                            minute = timePickerState.minute
                            showTimePicker = false
                        },
                    ) {
                        Text("OK")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showTimePicker = false }) {
                        Text(stringResource(R.string.reminders_cancel))
                    }
                },
                text = { TimePicker(state = timePickerState) },
            )
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            BottomSheetTitle(
                text = stringResource(
                    if (editingId == null) R.string.reminders_add else R.string.reminders_edit,
                ),
                onClose = { router.exit() },
            )

            EditField(
                placeholder = stringResource(R.string.reminders_text_hint),
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.reminders_text),
                value = text,
                onValueChange = { text = it },
                singleLine = false,
                maxLines = 3,
            )

            Text(
                text = stringResource(R.string.reminders_schedule),
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The two chips act as a single choice: tapping one sets isRepeating, and each
                // chip's selected flag is derived from it. The equal weights give both chips the
                // same width.
                FilterChip(
                    selected = !isRepeating,
                    onClick = { isRepeating = false },
                    modifier = Modifier.weight(1f),
                    label = oneTimeChipLabel,
                )
                FilterChip(
                    selected = isRepeating,
                    onClick = { isRepeating = true },
                    modifier = Modifier.weight(1f),
                    label = repeatChipLabel,
                )
            }

            // Switches between the weekday chips and the date button. The entering content fades
            // in and rises from a tenth of its height below, over 240 ms after a 40 ms delay. The
            // leaving content fades out and moves up a tenth of its height over 180 ms.
            AnimatedContent(
                targetState = isRepeating,
                modifier = Modifier.fillMaxWidth(),
                transitionSpec = {
                    (fadeIn(tween(durationMillis = 240, delayMillis = 40)) +
                        slideInVertically(
                            initialOffsetY = { it / 10 },
                            animationSpec = tween(durationMillis = 240, delayMillis = 40),
                        )) togetherWith
                        (fadeOut(tween(durationMillis = 180)) +
                            slideOutVertically(
                                targetOffsetY = { -it / 10 },
                                animationSpec = tween(durationMillis = 180),
                            ))
                },
                label = "reminder_schedule_type",
            ) { repeating ->
                if (repeating) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.large,
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            Text(
                                text = stringResource(R.string.reminders_days),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = stringResource(R.string.reminders_weekdays_hint),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                            // FlowRow wraps the seven chips onto more lines when the width runs
                            // out.
                            FlowRow(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                DayChip(dayOfWeek = DateTimeConstants.MONDAY, labelRes = R.string.reminders_day_mon)
                                DayChip(dayOfWeek = DateTimeConstants.TUESDAY, labelRes = R.string.reminders_day_tue)
                                DayChip(dayOfWeek = DateTimeConstants.WEDNESDAY, labelRes = R.string.reminders_day_wed)
                                DayChip(dayOfWeek = DateTimeConstants.THURSDAY, labelRes = R.string.reminders_day_thu)
                                DayChip(dayOfWeek = DateTimeConstants.FRIDAY, labelRes = R.string.reminders_day_fri)
                                DayChip(dayOfWeek = DateTimeConstants.SATURDAY, labelRes = R.string.reminders_day_sat)
                                DayChip(dayOfWeek = DateTimeConstants.SUNDAY, labelRes = R.string.reminders_day_sun)
                            }
                        }
                    }
                } else {
                    // The button shows the formatted date, or a prompt when no date is set.
                    OutlinedButton(
                        onClick = { showDatePicker = true },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            oneShotDate
                                ?.let(dateFormatter::print)
                                ?: stringResource(R.string.reminders_pick_date),
                        )
                    }
                }
            }

            OutlinedButton(
                onClick = { showTimePicker = true },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Pads both values to two digits. For example, hour 9 and minute 5 read as
                // "09:05".
                Text(stringResource(R.string.reminders_pick_time) + ": " + "%02d:%02d".format(hour, minute))
            }
        }
    }

    /**
     * Reads and toggles only its own bit, so the chips change daysMask independently of each
     * other.
     */
    @Composable
    private fun DayChip(dayOfWeek: Int, @StringRes labelRes: Int) {
        // Each chip owns one bit of daysMask, for the Joda day of week passed below.
        val dayBit = ReminderScheduleCalculator.dayBit(dayOfWeek)
        // The infix and binds tighter than !=, so this tests (daysMask and dayBit) against 0.
        val selected = daysMask and dayBit != 0
        FilterChip(
            selected = selected,
            onClick = {
                daysMask = if (selected) {
                    // Clears this day's bit. For example, mask 0b101 with bit 0b100 gives 0b001.
                    daysMask and dayBit.inv()
                } else {
                    // Sets this day's bit and leaves the other days unchanged. For example, mask
                    // 0b001 with bit 0b100 gives 0b101.
                    daysMask or dayBit
                }
            },
            label = { Text(stringResource(labelRes)) },
        )
    }

    @Composable
    override fun Controls(scope: BoxScope) {
        // The BoxScope receiver is needed for align, which pins the buttons to the bottom of the
        // box.
        with(scope) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = { router.exit() },
                    modifier = Modifier.weight(1f),
                    shape = MaterialTheme.shapes.large,
                ) {
                    Text(stringResource(R.string.reminders_cancel))
                }
                // save() does not check canSave again, so this enabled flag is what stops an
                // incomplete reminder from being saved from this screen.
                Button(
                    onClick = { save() },
                    modifier = Modifier.weight(1f),
                    enabled = canSave,
                    shape = MaterialTheme.shapes.large,
                ) {
                    // A new reminder shows the create label and an edited one shows the save
                    // label, matching the insert or update that save performs.
                    Text(
                        stringResource(
                            if (editingId == null) R.string.reminders_create else R.string.reminders_save,
                        ),
                    )
                }
            }
        }
    }
}

// Shared composable lambdas used by the add/edit reminder screen.

internal val saveReminderLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_save))
}

internal val cancelReminderLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_cancel))
}

/**
 * Shows the same save text as saveReminderLabel, with a RowScope receiver for button content.
 */
internal val saveReminderLabelAlt: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_save))
}

internal val cancelReminderLabelAlt: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_cancel))
}

/**
 * maxLines = 1 keeps each chip label on a single line inside its equal-width chip.
 */
internal val oneTimeChipLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.reminders_one_time), maxLines = 1)
}

internal val repeatChipLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.reminders_repeat), maxLines = 1)
}

/**
 * Shows the cancel text for a picker dialog's dismiss button content.
 */
internal val dismissPickerLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_cancel))
}
