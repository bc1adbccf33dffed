/*
 * Shows the stored reminders as a list and, above it, a warning card whenever the app cannot post
 * notifications or schedule exact alarms. On opening, the screen collects the repository's flow
 * into a Compose state list and runs a rescheduling pass on the IO dispatcher. The composable
 * reads that list to choose between an empty-state view and a lazy list whose rows
 * RemindersListItem builds. Permission flags live in remembered state and are read again on first
 * composition, after the notification permission dialog returns, and on every ON_RESUME, so
 * changes made in system settings appear when the user comes back. Helper functions build
 * version-specific settings intents and format schedules as "date · HH:mm" strings.
 */
package com.drareno.reminders

import android.Manifest
import android.app.AlarmManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.drareno.reminders.data.ReminderEntity
import com.drareno.system.ResourceProvider
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.Card
import com.drareno.uikit.controls.ScreenContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import java.util.Locale

/**
 * The repository and resource provider are internal, so code in this module that is handed this
 * screen, such as the rescheduler and list item built below, can read them.
 */
class RemindersScreen(
    internal val repository: RemindersRepository,
    internal val resourceProvider: ResourceProvider
) : AnimatedScreen() {

    /**
     * Snapshot state, so each assignment from the repository flow recomposes Screen. It starts
     * empty, so the empty-state view is what shows until observeAll first emits.
     */
    private var reminders by mutableStateOf<List<ReminderEntity>>(emptyList())

    override fun onOpening() {
        // The collection lives as long as screenScope. Each emission replaces the whole list
        // rather than merging into it.
        repository.observeAll()
            .onEach { reminders = it }
            .launchIn(screenScope)
        // Every reminder's alarm is set again; the list changes only through what observeAll emits
        // into reminders.
        screenScope.launch {
            // The rescheduling pass runs off the main thread, while the launch that starts it
            // belongs to screenScope.
            withContext(Dispatchers.IO) {
                // A new rescheduler is built with this screen on every opening and called at once
                // through its invoke operator.
                RemindersOpeningRescheduler(this@RemindersScreen)()
            }
        }
    }

    /**
     * The method only removes the row from the repository. The visible list changes when
     * observeAll emits again, not here.
     */
    fun deleteReminder(reminder: ReminderEntity) {
        screenScope.launch {
            repository.delete(reminder.id)
        }
    }

    @Composable
    override fun Screen() {
        // The three flags below are read from the system once and kept across recompositions by
        // remember. They change again only through refreshPermissionState.
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        var isNotificationPermissionGranted by remember { mutableStateOf(isNotificationPermissionGranted(context)) }
        var areNotificationsEnabled by remember { mutableStateOf(areNotificationsEnabled(context)) }
        var canScheduleExactAlarms by remember { mutableStateOf(canScheduleExactAlarms(context)) }

        // The callback ignores the granted boolean it receives and reads all three flags from the
        // system again, so the state follows the system rather than the dialog result.
        val permissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission()
        ) {
            refreshPermissionState(context, { isNotificationPermissionGranted = it }, { areNotificationsEnabled = it }, { canScheduleExactAlarms = it })
        }

        // Keyed on Unit, so this runs once each time Screen enters composition. It refreshes first
        // so the check below uses current values. On API 32, isNotificationPermissionGranted
        // returns true, so no dialog is launched.
        LaunchedEffect(Unit) {
            refreshPermissionState(context, { isNotificationPermissionGranted = it }, { areNotificationsEnabled = it }, { canScheduleExactAlarms = it })
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isNotificationPermissionGranted) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // ON_RESUME covers returning from the settings screens that openSettings starts. The
        // observer is removed on dispose or when lifecycleOwner changes, so observers never pile
        // up.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    refreshPermissionState(context, { isNotificationPermissionGranted = it }, { areNotificationsEnabled = it }, { canScheduleExactAlarms = it })
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }

        // The card shows if any of the three problems holds. For example, on API 31 with
        // notifications enabled but exact alarms revoked, the first two terms are false and the
        // third is true. The card then shows only the exact-alarm line and button.
        val shouldShowPermissionWarning = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isNotificationPermissionGranted) ||
            !areNotificationsEnabled ||
            !canScheduleExactAlarms
        val showNotificationPermissionHint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isNotificationPermissionGranted
        val showNotificationsDisabledHint = !areNotificationsEnabled
        val showExactAlarmHint = !canScheduleExactAlarms

        // ScreenContent receives the modifier, the top-bar slot, and then the body as a trailing
        // lambda.
        ScreenContent(
            Modifier.systemBarsPadding(),
            {
                AppBar(
                    navigationIcon = {
                        IconButton(
                            onClick = { router.exit() }
                        ) {
                            remindersBackIcon()
                        }
                    },
                    actions = {
                        IconButton(
                            onClick = { router.navigate(AddEditReminderScreenArgs()) }
                        ) {
                            remindersAddIcon()
                        }
                    },
                    title = {
                        remindersTitleText()
                    }
                )
            }
        ) {
            // The column fills the screen, so the weight(1f) child below takes whatever height the
            // warning card leaves.
            Column(Modifier.fillMaxSize()) {
                if (shouldShowPermissionWarning) {
                    // The error container colour is drawn at half alpha to tint the card, and the
                    // text uses onErrorContainer so it stays readable.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        backgroundColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.5f)
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Text(
                                text = stringResource(R.string.reminders_permissions_warning_title),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.titleSmall
                            )
                            // The message and the buttons below are driven by the same three
                            // flags, so each listed issue has a matching action button.
                            Text(
                                text = buildPermissionWarningMessage(
                                    showNotificationPermissionHint = showNotificationPermissionHint,
                                    showNotificationsDisabledHint = showNotificationsDisabledHint,
                                    showExactAlarmHint = showExactAlarmHint
                                ),
                                color = MaterialTheme.colorScheme.onErrorContainer,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            // Shown only on API 33 and above. The button re-launches the runtime
                            // permission request, whose callback refreshes all flags.
                            if (showNotificationPermissionHint) {
                                FilledTonalButton(
                                    onClick = { permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = MaterialTheme.shapes.large
                                ) {
                                    requestNotificationLabel()
                                }
                            }
                            // Opens the notification settings intent. ON_RESUME picks up the
                            // change when the user returns.
                            if (showNotificationsDisabledHint) {
                                FilledTonalButton(
                                    onClick = { openSettings(context, buildNotificationSettingsIntent(context)) },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = MaterialTheme.shapes.large
                                ) {
                                    openNotificationSettingsLabel()
                                }
                            }
                            // isNotificationPermissionGranted and canScheduleExactAlarms both
                            // return true on older APIs, so this button can only appear on API 31
                            // and above.
                            if (showExactAlarmHint) {
                                FilledTonalButton(
                                    onClick = { openSettings(context, buildExactAlarmSettingsIntent(context)) },
                                    modifier = Modifier.fillMaxWidth(),
                                    shape = MaterialTheme.shapes.large
                                ) {
                                    openExactAlarmSettingsLabel()
                                }
                            }
                        }
                    }
                }

                // True both for a truly empty repository and before the first emission arrives.
                if (reminders.isEmpty()) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .padding(horizontal = 32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(R.string.reminders_empty_title),
                                color = MaterialTheme.colorScheme.onBackground,
                                style = MaterialTheme.typography.titleMedium,
                                textAlign = TextAlign.Center
                            )
                            Text(
                                text = stringResource(R.string.reminders_empty_message),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center
                            )
                            FilledTonalButton(
                                onClick = { router.navigate(AddEditReminderScreenArgs()) },
                                modifier = Modifier.fillMaxWidth(),
                                shape = MaterialTheme.shapes.large
                            ) {
                                addReminderLabel()
                            }
                        }
                    }
                } else {
                    // The weight makes the list scroll within the space left below the warning
                    // card instead of pushing past the screen.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Items are keyed by reminder id, so row state stays with its reminder
                        // when rows are deleted or reordered. Ids must be unique, because
                        // LazyColumn rejects duplicate keys. Each item builds a new
                        // RemindersListItem from the whole list and its index.
                        items(
                            reminders.size,
                            key = { reminders[it].id }
                        ) { i ->
                            // The row, its card body and its edit and delete actions live in
                            // RemindersListItem.
                            with(RemindersListItem(reminders, this@RemindersScreen)) { invoke(i) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes setter callbacks because the state variables are locals of Screen. It reads each of
     * the three system checks and pushes the result to its setter, and the order of the reads does
     * not matter.
     */
    internal fun refreshPermissionState(
        context: Context,
        updateNotificationPermission: (Boolean) -> Unit,
        updateNotificationsEnabled: (Boolean) -> Unit,
        updateCanScheduleExactAlarms: (Boolean) -> Unit
    ) {
        updateNotificationPermission(isNotificationPermissionGranted(context))
        updateNotificationsEnabled(areNotificationsEnabled(context))
        updateCanScheduleExactAlarms(canScheduleExactAlarms(context))
    }

    /**
     * Adds one line per active issue in a fixed order: runtime permission, disabled notifications,
     * exact alarms. With all three true, the result is three lines joined by newlines. With none
     * true, the result is empty, but the card is not shown in that case.
     */
    @Composable
    private fun buildPermissionWarningMessage(
        showNotificationPermissionHint: Boolean,
        showNotificationsDisabledHint: Boolean,
        showExactAlarmHint: Boolean
    ): String {
        val issues = mutableListOf<String>()
        if (showNotificationPermissionHint) {
            issues += stringResource(R.string.reminders_permissions_issue_notification_permission)
        }
        if (showNotificationsDisabledHint) {
            issues += stringResource(R.string.reminders_permissions_issue_notifications_disabled)
        }
        if (showExactAlarmHint) {
            issues += stringResource(R.string.reminders_permissions_issue_exact_alarm)
        }
        return issues.joinToString(separator = "\n")
    }

    /**
     * Below API 33, POST_NOTIFICATIONS is not a runtime permission, so it counts as granted.
     */
    private fun isNotificationPermissionGranted(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * Reflects the app-level notification switch in system settings, which is separate from the
     * runtime permission check above.
     */
    private fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Before API 31, exact alarms need no special access, so they count as allowed. The cast
     * expects the alarm service to be present.
     */
    private fun canScheduleExactAlarms(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }

    /**
     * API 26 and above opens this app's notification page through the package extra. Older
     * versions open the app details page, identified by a package URI.
     */
    private fun buildNotificationSettingsIntent(context: Context): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
        }
    }

    /**
     * API 31 and above opens the exact-alarm access page for this package. The else branch builds
     * the app details intent, but the button that calls this only appears on API 31 and above.
     */
    private fun buildExactAlarmSettingsIntent(context: Context): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
        }
    }

    /**
     * Any failure from the first start is caught. Only ActivityNotFoundException leads to the
     * fallback. Other failures are rethrown inside the second runCatching, which catches them too,
     * so no exception from either start leaves this method.
     */
    private fun openSettings(
        context: Context,
        intent: Intent
    ) {
        runCatching {
            context.startActivity(intent)
        }.onFailure { primaryFailure ->
            // Falls back to the app details screen when the requested settings screen is missing
            runCatching {
                if (primaryFailure is ActivityNotFoundException) {
                    context.startActivity(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.fromParts("package", context.packageName, null)
                        }
                    )
                } else {
                    throw primaryFailure
                }
            }
        }
    }

    /**
     * Interprets epoch milliseconds in the device's default zone. The date is printed in the
     * locale's medium style, and the time is printed as a zero-padded 24-hour value. A trigger at
     * 9:05 gives "<medium date> · 09:05".
     */
    fun formatNextTriggerSummary(milliseconds: Long): String {
        val trigger = DateTime(milliseconds, DateTimeZone.getDefault())
        val formattedDate = DateTimeFormat.mediumDate()
            .withLocale(Locale.getDefault())
            .print(trigger.toLocalDate())
        val formattedTime = String.format(
            Locale.getDefault(),
            "%02d:%02d",
            trigger.hourOfDay,
            trigger.minuteOfHour
        )
        return "$formattedDate · $formattedTime"
    }

    @Composable
    internal fun reminderSummary(reminder: ReminderEntity): String {
        // Zero-pads both fields, so hour 7 and minute 5 give "07:05".
        val time = String.format("%02d:%02d", reminder.hour, reminder.minute)
        return if (reminder.isRepeating) {
            val days = mutableListOf<String>()
            // Each day's bit comes from ReminderScheduleCalculator.dayBit and is tested against
            // the mask. Days are always listed Monday to Sunday, whatever the locale's first
            // weekday. A mask with only the Monday and Friday bits gives "Mon, Fri · 07:05", using
            // the localized labels. A mask with no matching bits gives a string that starts with "
            // · ".
            val mask = reminder.daysOfWeekMask
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.MONDAY) != 0) {
                days += stringResource(R.string.reminders_day_mon)
            }
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.TUESDAY) != 0) {
                days += stringResource(R.string.reminders_day_tue)
            }
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.WEDNESDAY) != 0) {
                days += stringResource(R.string.reminders_day_wed)
            }
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.THURSDAY) != 0) {
                days += stringResource(R.string.reminders_day_thu)
            }
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.FRIDAY) != 0) {
                days += stringResource(R.string.reminders_day_fri)
            }
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.SATURDAY) != 0) {
                days += stringResource(R.string.reminders_day_sat)
            }
            if (mask and ReminderScheduleCalculator.dayBit(DateTimeConstants.SUNDAY) != 0) {
                days += stringResource(R.string.reminders_day_sun)
            }
            "${days.joinToString(", ")} · $time"
        } else {
            // A one-shot reminder missing any date field gets an empty summary instead of a
            // partial date.
            val year = reminder.oneShotYear ?: return ""
            val month = reminder.oneShotMonth ?: return ""
            val day = reminder.oneShotDay ?: return ""
            // Joda's LocalDate throws for an impossible date such as month 2, day 30, so stored
            // fields must form a real date.
            val localDate = LocalDate(year, month, day)
            val formattedDate = DateTimeFormat.mediumDate()
                .withLocale(Locale.getDefault())
                .print(localDate)
            "$formattedDate · $time"
        }
    }
}

// Shared composable lambdas used by the reminders list screen.

internal val remindersBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
}

/**
 * Kept as top-level values, so every caller shares one lambda instance rather than creating one at
 * each call site.
 */
internal val remindersAddIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Add, contentDescription = null)
}

/**
 * The title is read from resources at composition, so it follows the current locale.
 */
internal val remindersTitleText: @Composable () -> Unit = {
    Text(
        stringResource(R.string.reminders_title),
        style = MaterialTheme.typography.titleLarge
    )
}

/**
 * The RowScope receiver matches FilledTonalButton's content slot, so this and the labels below can
 * be passed directly as button content.
 */
internal val requestNotificationLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_permissions_action_request_notification))
}

internal val openNotificationSettingsLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_permissions_action_open_notifications_settings))
}

internal val openExactAlarmSettingsLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.reminders_permissions_action_open_exact_alarm_settings))
}

/**
 * The icon's end padding separates it from the text inside the button row.
 */
internal val addReminderLabel: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Add,
        contentDescription = null,
        modifier = Modifier.padding(end = 8.dp)
    )
    Text(
        stringResource(R.string.reminders_add),
        style = MaterialTheme.typography.labelLarge
    )
}

/**
 * Same shape as the other icon lambdas: a plain Icon with no content description.
 */
internal val remindersEditIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Edit, contentDescription = null)
}

internal val remindersDeleteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = null)
}
