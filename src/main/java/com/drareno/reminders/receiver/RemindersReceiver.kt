/*
 * Routes reminder alarm broadcasts to the ReminderAlarmHandler obtained from Koin. Each broadcast
 * is kept alive with goAsync while a new thread blocks on an IO coroutine. The intent action picks
 * either onAlarm or onDone, both keyed by the reminder id extra, and unknown actions do nothing.
 * The pending result is finished in finally on every path, including a failed Koin lookup.
 */
package com.drareno.reminders.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.drareno.reminders.ReminderAlarmHandler
import com.drareno.reminders.ReminderAlarmScheduler
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent

/**
 * Single receiver for all reminders alarm broadcasts.
 * Delegates handling to [ReminderAlarmHandler].
 */
class RemindersReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent returns before goAsync, leaving nothing to finish.
        if (intent == null) return

        val pendingResult = goAsync()

        thread(name = "RemindersReceiver") {
            try {
                runBlocking(Dispatchers.IO) {
                    val handler = try {
                        KoinJavaComponent.getKoin().get<ReminderAlarmHandler>()
                    } catch (e: Throwable) {
                        Log.e(TAG, "Koin not ready or ReminderAlarmHandler missing", e)
                        return@runBlocking
                    }

                    when (intent.action) {
                        ReminderAlarmScheduler.ACTION_ALARM -> {
                            // A missing id yields -1, so the alarm is ignored; for example, an
                            // intent without the extra never calls onAlarm.
                            val reminderId = intent.getLongExtra(ReminderAlarmScheduler.EXTRA_REMINDER_ID, -1L)
                            if (reminderId >= 0L) {
                                // The snooze-delivery extra defaults to false and is passed to the
                                // handler as its retry flag.
                                val isSnoozeRetry = intent.getBooleanExtra(ReminderAlarmScheduler.EXTRA_IS_SNOOZE_DELIVERY, false)
                                handler.onAlarm(reminderId, isSnoozeRetry)
                            }
                        }
                        ReminderAlarmScheduler.ACTION_DONE -> {
                            val reminderId = intent.getLongExtra(ReminderAlarmScheduler.EXTRA_REMINDER_ID, -1L)
                            if (reminderId >= 0L) {
                                // The done flag is read from a plain string key and defaults to
                                // false when absent.
                                val fromSnooze = intent.getBooleanExtra("from_snooze_notification", false)
                                handler.onDone(reminderId, fromSnooze)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "onReceive failed action=${intent.action}", e)
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        private const val TAG = "RemindersReceiver"
    }
}
