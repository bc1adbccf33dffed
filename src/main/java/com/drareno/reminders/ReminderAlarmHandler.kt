package com.drareno.reminders

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.drareno.reminders.data.ReminderEntity
import com.drareno.reminders.receiver.RemindersReceiver

/**
 * Work behind RemindersReceiver and ReminderBootReceiver: posts a reminder's notification when
 * its alarm fires, dismisses it on Done, and sets every alarm again after a reboot.
 */
class ReminderAlarmHandler(
    private val context: Context,
    private val repository: RemindersRepository,
    private val alarmScheduler: ReminderAlarmScheduler
) {

    /**
     * A reminder deleted after its alarm was set posts nothing. A repeating reminder gets its next
     * alarm; a one-shot has none.
     */
    suspend fun onAlarm(reminderId: Long, isSnoozeRetry: Boolean) {
        val reminder = repository.getById(reminderId) ?: return
        postNotification(reminder)
        if (reminder.isRepeating) {
            alarmScheduler.scheduleMainAlarm(reminder)
        }
    }

    fun onDone(reminderId: Long, fromSnooze: Boolean) {
        NotificationManagerCompat.from(context).cancel(reminderId.toInt())
    }

    suspend fun rescheduleAllAfterBoot() {
        repository.rescheduleAllAlarms()
    }

    /**
     * The notification id is the reminder id, so Done dismisses exactly this reminder's
     * notification.
     */
    private fun postNotification(reminder: ReminderEntity) {
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.reminders_notification_channel_name))
                .setDescription(context.getString(R.string.reminders_notification_channel_description))
                .build()
        )
        val done = PendingIntent.getBroadcast(
            context,
            reminder.id.toInt(),
            Intent(context, RemindersReceiver::class.java)
                .setAction(ReminderAlarmScheduler.ACTION_DONE)
                .putExtra(ReminderAlarmScheduler.EXTRA_REMINDER_ID, reminder.id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_reminder_notification)
            .setContentTitle(context.getString(R.string.reminders_notification_title))
            .setContentText(reminder.text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(0, context.getString(R.string.reminders_action_done), done)
            .build()
        // Without the notification permission the system drops the notification.
        notificationManager.notify(reminder.id.toInt(), notification)
    }

    companion object {
        private const val CHANNEL_ID = "reminders"
    }
}
