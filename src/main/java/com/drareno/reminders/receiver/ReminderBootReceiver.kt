/*
 * Reacts to the boot-completed broadcast by asking the ReminderAlarmHandler from Koin to
 * reschedule every reminder. goAsync keeps the broadcast open while a dedicated thread blocks on
 * an IO coroutine. The finally block closes it whatever happens.
 */
package com.drareno.reminders.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.drareno.reminders.ReminderAlarmHandler
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent

/**
 * Re-schedules reminders after device reboot.
 */
class ReminderBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Any other action, or a null intent, returns before goAsync, so no pending result is left
        // open.
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return

        val pendingResult = goAsync()

        thread(name = "ReminderBootReceiver") {
            try {
                runBlocking(Dispatchers.IO) {
                    val handler = try {
                        KoinJavaComponent.getKoin().get<ReminderAlarmHandler>()
                    } catch (e: Throwable) {
                        Log.e(TAG, "Koin not ready", e)
                        // Returning from runBlocking skips rescheduling but still reaches the
                        // finally block, so the broadcast is finished.
                        return@runBlocking
                    }
                    handler.rescheduleAllAfterBoot()
                }
            } catch (e: Exception) {
                Log.e(TAG, "BOOT_COMPLETED reschedule failed", e)
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        private const val TAG = "ReminderBootReceiver"
    }
}
