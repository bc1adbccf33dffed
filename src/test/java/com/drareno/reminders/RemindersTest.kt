/*
 * Drives reminders end to end under Robolectric: the list screen and its permission card, the add
 * and edit sheets, delete confirmation, alarm firing, the boot broadcast, and the DAO. Inserting
 * through RemindersRepository also sets an alarm, while inserting through the DAO does not, as the
 * boot test shows. Alarms are matched to reminders by the PendingIntent request code, which equals
 * the row id. Work runs on worker threads, so checks poll with until, which idles the looper and
 * sleeps.
 */
package com.drareno.reminders

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.drareno.reminders.data.ReminderEntity
import com.drareno.reminders.data.RemindersDao
import com.drareno.reminders.receiver.RemindersReceiver
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.MainActivity
import ru.solvaro.sapp.click
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.laidOut
import ru.solvaro.sapp.label
import ru.solvaro.sapp.nodes
import ru.solvaro.sapp.shows
import ru.solvaro.sapp.texts
import ru.solvaro.sapp.type

/** The reminders' jobs as a user and the system drive them: the screens, the alarms and the receivers. */
@Config(qualifiers = "h1000dp")
class RemindersTest : AppTest() {
    /**
     * Called without arguments before any test starts the app.
     */
    init {
        serve()
    }

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Shadows of the real system services, whose scheduled alarms and posted notifications the
     * tests read and fire.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * These are getters, so each use resolves from the Koin context that is current at that
     * moment.
     */
    private val repository get() = GlobalContext.get().get<RemindersRepository>()
    private val dao get() = GlobalContext.get().get<RemindersDao>()
    /**
     * Set only by openList. Tests that never open the screen leave these uninitialised, which
     * until checks before touching them.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: Activity

    private val dayNames = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
    /**
     * Computed from the device date when the test instance is built. For example, if today is a
     * Wednesday, tomorrow's dayOfWeek is 4 and dayNames[3] is "Thu".
     */
    private val tomorrow = LocalDate.now().plusDays(1)
    /**
     * Nine o'clock tomorrow in the default zone, the trigger a repeating reminder made for
     * tomorrow should get.
     */
    private val tomorrowAtNine = tomorrow.toDateTime(LocalTime(9, 0)).millis

    /**
     * A 09:00 weekly reminder whose mask holds only the bit of the given date's weekday.
     */
    private fun repeating(text: String, day: LocalDate = tomorrow) =
        ReminderEntity(text = text, hour = 9, minute = 0, isRepeating = true, daysOfWeekMask = ReminderScheduleCalculator.dayBit(day.dayOfWeek), oneShotYear = null, oneShotMonth = null, oneShotDay = null)

    /**
     * A one-time 08:30 reminder. The year picks the case: 2100 is still ahead, and 2000 has
     * expired.
     */
    private fun oneShot(text: String, year: Int, month: Int = 1, day: Int = 4) =
        ReminderEntity(text = text, hour = 8, minute = 30, isRepeating = false, daysOfWeekMask = 0, oneShotYear = year, oneShotMonth = month, oneShotDay = day)

    /**
     * Returns the new ids in argument order, so callers can destructure them.
     */
    private fun add(vararg reminders: ReminderEntity) = runBlocking { reminders.map { repository.insert(it) } }

    /**
     * The id is truncated to Int to match the request code. The result is null when no alarm
     * matches, or when more than one does.
     */
    private fun alarmOf(id: Long) = alarms.scheduledAlarms.singleOrNull { shadowOf(it.operation).requestCode == id.toInt() }

    /** Idles the looper and gives worker threads real time until [done] holds, up to about 40 s. */
    private fun until(what: String, done: () -> Boolean) {
        // Up to 200 rounds of a 100 ms idle and a 100 ms sleep, about 40 s in all. Laying the
        // activity out first keeps the semantics tree current, and the loop returns as soon as
        // done holds.
        repeat(200) { if (::activity.isInitialized) activity.laidOut(); if (done()) return; idle(100); Thread.sleep(100) }
        // The failure message includes the texts on screen, if an activity exists.
        error("timed out waiting for $what; on screen: ${if (::activity.isInitialized) activity.texts() else ""}")
    }

    private fun Activity.see(text: String) = apply { until("\"$text\"") { shows(text) } }

    /**
     * Stores the controller and activity for later pause and resume. It opens the list and waits
     * for the permission card, which shows because notifications are not granted at the start.
     */
    private fun openList(): Activity {
        controller = start()
        activity = controller.get()
        return activity.see("Main screen").click("Reminders").see("Allow notifications")
    }

    private fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null
    /**
     * Matches the whole label and takes the last clickable with it.
     */
    private fun Activity.exact(text: String) = laidOut().nodes().last { it.label() == text && it.clickable() }
    /**
     * Invokes the click action directly rather than through a touch, then idles.
     */
    private fun Activity.tap(text: String) = apply { exact(text).config[SemanticsActions.OnClick].action!!.invoke(); idle() }
    /**
     * Enabled means the Disabled property is absent.
     */
    private fun Activity.enabled(text: String) = exact(text).config.getOrNull(SemanticsProperties.Disabled) == null
    private fun Activity.selected(text: String) = exact(text).config.getOrNull(SemanticsProperties.Selected) == true
    /**
     * Matches the first clickable whose label starts with the text plus a space, which is the
     * whole list row, such as "Drop Jan 4, 2100 · 08:30 …".
     */
    private fun Activity.row(text: String) = laidOut().nodes().first { it.label().startsWith("$text ") && it.clickable() }
    /**
     * Same as tap, but for a node that is already found.
     */
    private fun SemanticsNode.press() { config[SemanticsActions.OnClick].action!!.invoke(); idle() }
    /** The app bar's back and add icons carry no label: the first and second unlabeled clickables. */
    private fun Activity.appBarIcon(i: Int) = nodes().filter { it.label().isEmpty() && it.clickable() }[i]

    @Test
    fun listShowsRemindersNewestFirstWithTheWarningCard() {
        // With nothing stored and no permissions, the list is empty and the card shows both
        // warnings. The notification-settings button appears only once notifications are turned
        // off.
        openList().see("No reminders yet")
        assertTrue(activity.shows("Notification permission is not granted."))
        assertTrue(activity.shows("Exact alarms are not allowed, so reminders may come late."))
        assertFalse(activity.shows("Open notification settings"))

        // Mask 3 is shown as "Mon, Tue" below. "Old" is inserted last and so is listed first.
        add(repeating("Water plants").copy(daysOfWeekMask = 3), oneShot("Pay rent", 2100), oneShot("Old", 2000))
        activity.see("Water plants")
        val rows = activity.texts().filter { it.startsWith("Water plants") || it.startsWith("Pay rent") || it.startsWith("Old") }
        // A past one-time reminder shows "Expired" in place of a next time.
        assertEquals(listOf("Old Jan 4, 2000 · 08:30 Expired", "Pay rent Jan 4, 2100 · 08:30 Next: Jan 4, 2100 · 08:30"), rows.take(2))
        // The next date depends on today, so only its shape is checked.
        assertTrue(rows[2], rows[2].matches(Regex("Water plants Mon, Tue · 09:00 Next: \\w+ \\d+, \\d+ · 09:00")))

        // The permission is asked for on entry and again from the card.
        val asked = shadowOf(activity).lastRequestedPermission
        activity.click("Allow notifications")
        // A fresh request object shows the permission was asked for again by the button.
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        activity.click("Open exact alarm settings")
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, it.action)
            assertEquals("package:${app.packageName}", it.dataString)
        }
        notifications.setNotificationsEnabled(false)
        // Pause and resume make the screen read the notification state again, and the card's text
        // changes.
        controller.pause().resume()
        activity.see("Notifications are turned off for the app.").click("Open notification settings")
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, it.action)
            assertEquals(app.packageName, it.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        }

        // With everything allowed the card goes on the next resume; back leaves for the main screen.
        notifications.setNotificationsEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        controller.pause().resume()
        // The card goes only once notifications, their permission and exact alarms are all
        // allowed.
        until("the card to go") { !activity.shows("Reminders may not be shown") }
        // Index 0 is the app bar's back icon.
        activity.appBarIcon(0).press()
        until("the list to close") { !activity.shows("Water plants") }
    }

    @Test
    fun addSavesAReminderAndSetsItsAlarm() {
        openList().see("No reminders yet").click("Add reminder").see("Create")
        // Create stays disabled for empty or blank text, and again under Repeat until a day is
        // chosen.
        assertFalse(activity.enabled("Create"))
        activity.type("Text", "   ")
        assertFalse(activity.enabled("Create"))
        activity.type("Text", " Call mom ")
        assertTrue(activity.enabled("Create"))
        activity.tap("Repeat")
        assertFalse(activity.enabled("Create"))
        activity.tap(dayNames[tomorrow.dayOfWeek - 1])
        // A new sheet starts at 09:00, the hour the repeating helper also uses.
        assertTrue(activity.shows("Time: 09:00"))
        activity.tap("Create")

        until("the reminder to be stored") { runBlocking { dao.getAll() }.isNotEmpty() }
        val stored = runBlocking { dao.getAll() }.single()
        // The text is stored trimmed, with one weekday bit and the 09:00 time.
        assertEquals(repeating("Call mom").copy(id = stored.id), stored)
        activity.see("Call mom ${dayNames[tomorrow.dayOfWeek - 1]} · 09:00")
        val alarm = alarmOf(stored.id)!!
        assertEquals(tomorrowAtNine, alarm.triggerAtTime)
        // Exact alarms are not allowed in this test, so the alarm is inexact. The edit test allows
        // them and gets an exact window.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.windowLengthMs)
        // The PendingIntent targets RemindersReceiver with the alarm action and the row id as
        // reminder_id.
        shadowOf(alarm.operation).savedIntent.let {
            assertEquals(ReminderAlarmScheduler.ACTION_ALARM, it.action)
            assertEquals(RemindersReceiver::class.java.name, it.component!!.className)
            assertEquals(stored.id, it.getLongExtra("reminder_id", -1))
        }

        // Cancel from the app bar's add leaves without saving.
        activity.appBarIcon(1).press()
        activity.see("Create").type("Text", "Buy milk").tap("Cancel")
        until("the sheet to close") { !activity.shows("Create") }
        assertEquals(1, runBlocking { dao.getAll() }.size)
    }

    @Test
    fun editOpensFilledAndSavingMovesTheAlarm() {
        // Allowing exact alarms here gives the exact window checked below.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val inThreeDays = LocalDate.now().plusDays(3)
        val (id) = add(repeating("Water", inThreeDays))
        openList().see("Water")
        activity.row("Water").press()
        activity.see("Edit reminder").see("Text Water")
        // The edit sheet opens with the stored time and weekday already chosen.
        assertTrue(activity.shows("Time: 09:00") && activity.selected(dayNames[inThreeDays.dayOfWeek - 1]))
        assertFalse(activity.selected(dayNames[tomorrow.dayOfWeek - 1]))

        // Moves the reminder from the stored weekday to tomorrow's by toggling both.
        activity.type("Water", "Water the fern").tap(dayNames[inThreeDays.dayOfWeek - 1]).tap(dayNames[tomorrow.dayOfWeek - 1])
        // A repeating reminder has no date, so one time can't be saved until one is picked.
        activity.tap("One time")
        assertFalse(activity.enabled("Save"))
        // Going back to Repeat keeps the chosen day, so Save is enabled again.
        activity.tap("Repeat").tap("Save")

        until("the reminder to be updated") { runBlocking { dao.getById(id) }?.text == "Water the fern" }
        assertEquals(repeating("Water the fern").copy(id = id), runBlocking { dao.getById(id) })
        val alarm = alarmOf(id)!!
        // The alarm moves from three days on to tomorrow at nine.
        assertEquals(tomorrowAtNine, alarm.triggerAtTime)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)
        activity.see("Water the fern")
    }

    @Test
    fun deleteAfterConfirmingCancelsTheAlarm() {
        val (keep, drop) = add(oneShot("Keep", 2100), oneShot("Drop", 2100))
        openList().see("Drop")
        // The row's second child opens the delete question.
        activity.row("Drop").children[1].press()
        // Dismissing with this button keeps both the row and its alarm.
        activity.see("Delete \"Drop\"?").click("Отмена")
        until("the question to close") { !activity.shows("Delete \"Drop\"?") }
        assertTrue(activity.shows("Drop") && alarmOf(drop) != null)

        activity.row("Drop").children[1].press()
        // Ok deletes the row and cancels its alarm; the other reminder is left alone.
        activity.see("Delete \"Drop\"?").click("Ok")
        until("the reminder to be deleted") { !activity.shows("Drop") }
        assertNull(runBlocking { dao.getById(drop) })
        assertNull(alarmOf(drop))
        assertTrue(alarmOf(keep) != null && activity.shows("Keep"))
    }

    @Test
    fun alarmPostsTheNotificationSetsTheNextAndDoneDismissesIt() {
        val (id) = add(repeating("Stretch"))
        // Fires the alarm now, well before its trigger time.
        alarms.fireAlarm(alarmOf(id)!!)
        until("the notification") { notifications.getNotification(id.toInt()) != null }
        val notification = notifications.getNotification(id.toInt())
        assertEquals("reminders", notification.channelId)
        assertEquals("Reminder", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Stretch", notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        // Fired ahead of its time, so the next slot is still tomorrow's.
        until("the next alarm") { alarmOf(id) != null }
        // The next time is worked out from now, so it is still tomorrow's slot rather than a week
        // later.
        assertEquals(tomorrowAtNine, alarmOf(id)!!.triggerAtTime)

        // The only action is Done, and sending it removes the notification.
        val done = notification.actions.single()
        assertEquals("Done", done.title)
        done.actionIntent.send()
        until("the notification to go") { notifications.getNotification(id.toInt()) == null }
    }

    @Test
    fun oneShotAlarmSetsNoNextAndADeletedReminderPostsNothing() {
        val (once, gone) = add(oneShot("Dentist", 2100), oneShot("Gone", 2100))
        // The alarm is captured before the row is deleted through the DAO, which leaves the alarm
        // in place to fire.
        val goneAlarm = alarmOf(gone)!!
        runBlocking { dao.deleteById(gone) }
        alarms.fireAlarm(goneAlarm)
        alarms.fireAlarm(alarmOf(once)!!)
        until("the notification") { notifications.getNotification(once.toInt()) != null }
        // The extra idle gives a stray notification for the deleted row time to appear before the
        // count.
        idle(1000)
        assertEquals(1, notifications.allNotifications.size)
        // No alarms are left: the one-time reminder sets no next one, and the deleted reminder
        // sets none.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun bootAndOpeningTheListSetEveryAlarmAgain() {
        // Inserted through the DAO, so no alarms exist until something reschedules them.
        val (weekly, once, expired) = runBlocking { listOf(repeating("Pills"), oneShot("Dentist", 2100), oneShot("Old", 2000)).map { dao.insert(it) } }
        assertTrue(alarms.scheduledAlarms.isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Two alarms, because the expired one-time reminder gets none.
        until("the alarms after boot") { alarms.scheduledAlarms.size == 2 }
        assertEquals(tomorrowAtNine, alarmOf(weekly)!!.triggerAtTime)
        assertTrue(alarmOf(once) != null && alarmOf(expired) == null)

        val manager = app.getSystemService(AlarmManager::class.java)!!
        // Copied first, since cancelling changes the shadow's list.
        alarms.scheduledAlarms.toList().forEach { manager.cancel(it.operation!!) }
        openList()
        // Opening the list sets the alarms again.
        until("the alarms on opening") { alarms.scheduledAlarms.size == 2 }
        assertTrue(alarmOf(weekly) != null && alarmOf(once) != null)
    }

    @Test
    fun daoStoresEveryColumnAndLeavesMissingRowsAlone() = runBlocking {
        // Mask 127 has all seven day bits set.
        val weekly = repeating("Pills").copy(daysOfWeekMask = 127)
        val id = dao.insert(weekly)
        val onceId = dao.insert(oneShot("Dentist", 2100, 12, 31))
        assertEquals(weekly.copy(id = id), dao.getById(id))
        assertEquals(oneShot("Dentist", 2100, 12, 31).copy(id = onceId), dao.getById(onceId))
        // A later insert gets a larger id.
        assertTrue(onceId > id)

        // Updating, deleting or reading an id with no row changes nothing.
        dao.update(weekly.copy(id = 99, text = "Nobody"))
        dao.deleteById(99)
        assertNull(dao.getById(99))
        dao.update(oneShot("Dentist at 9", 2101).copy(id = onceId, hour = 9, minute = 0))
        // Sorted by id, so the check does not depend on getAll's order.
        assertEquals(listOf(oneShot("Dentist at 9", 2101).copy(id = onceId, hour = 9, minute = 0), weekly.copy(id = id)), dao.getAll().sortedByDescending { it.id })
        // Inserting a row whose id already exists fails.
        assertTrue(runCatching { dao.insert(weekly.copy(id = id)) }.isFailure)
    }
}
