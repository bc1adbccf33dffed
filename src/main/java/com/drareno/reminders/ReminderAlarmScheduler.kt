package com.drareno.reminders

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.drareno.reminders.data.ReminderEntity
import com.drareno.reminders.receiver.RemindersReceiver

/**
 * Sets one AlarmManager alarm per reminder at its next trigger. The alarm broadcasts
 * ACTION_ALARM with the reminder id to RemindersReceiver.
 */
class ReminderAlarmScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * A reminder with no next trigger (an expired one-shot, or no days chosen) gets no alarm.
     */
    fun scheduleMainAlarm(reminder: ReminderEntity) {
        val triggerAt = ReminderScheduleCalculator.nextTriggerMillis(reminder) ?: return
        val operation = alarmIntent(reminder.id)
        // Exact alarms need the user's permission from API 31; without it the alarm is inexact.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, operation)
        }
    }

    fun cancelAllForReminder(reminderId: Long) {
        alarmManager.cancel(alarmIntent(reminderId))
    }

    /**
     * The request code is the reminder id, so each reminder has its own alarm and setting it again
     * replaces the previous one.
     */
    private fun alarmIntent(reminderId: Long): PendingIntent = PendingIntent.getBroadcast(
        context,
        reminderId.toInt(),
        Intent(context, RemindersReceiver::class.java)
            .setAction(ACTION_ALARM)
            .putExtra(EXTRA_REMINDER_ID, reminderId)
            .putExtra(EXTRA_IS_SNOOZE_DELIVERY, false),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        const val ACTION_ALARM = "com.drareno.reminders.ACTION_ALARM"
        const val ACTION_DONE = "com.drareno.reminders.ACTION_DONE"
        const val EXTRA_REMINDER_ID = "reminder_id"
        const val EXTRA_IS_SNOOZE_DELIVERY = "is_snooze_delivery"
    }
}
