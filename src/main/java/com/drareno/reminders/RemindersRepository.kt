/*
 * Keeps reminder rows and their alarms in step by sending reads and writes to the DAO and alarm
 * changes to ReminderAlarmScheduler. Insert and update clear and reschedule the reminder's alarms
 * after the database write. Delete cancels alarms before removing the row, and rescheduleAllAlarms
 * redoes this for every stored reminder. Alarm errors are only logged, so the database change
 * still stands.
 */
package com.drareno.reminders

import android.util.Log

import com.drareno.reminders.data.ReminderEntity
import com.drareno.reminders.data.RemindersDao

import kotlinx.coroutines.flow.Flow

class RemindersRepository(
    private val dao: RemindersDao,
    private val alarmScheduler: ReminderAlarmScheduler
) {
    fun observeAll(): Flow<List<ReminderEntity>> = dao.observeAll()

    suspend fun getById(id: Long): ReminderEntity? = dao.getById(id)

    suspend fun insert(entity: ReminderEntity): Long {
        // The id is reset to 0 for the insert, and the id the DAO returns goes on the copy that is
        // scheduled.
        val id = dao.insert(entity.copy(id = 0))
        val withId = entity.copy(id = id)
        rescheduleAlarmsSafe(withId.id, withId)
        return id
    }

    suspend fun update(entity: ReminderEntity) {
        dao.update(entity)
        // Alarms use the stored row; if it is missing, nothing is scheduled.
        val fresh = dao.getById(entity.id) ?: return
        rescheduleAlarmsSafe(fresh.id, fresh)
    }

    suspend fun delete(id: Long) {
        try {
            // A failed cancel is logged and the row is still deleted.
            alarmScheduler.cancelAllForReminder(id)
        } catch (e: Exception) {
            Log.w(TAG, "cancelAllForReminder failed id=$id", e)
        }
        dao.deleteById(id)
    }

    suspend fun rescheduleAllAlarms() {
        for (r in dao.getAll()) {
            rescheduleAlarmsSafe(r.id, r)
        }
    }

    private fun rescheduleAlarmsSafe(reminderId: Long, reminder: ReminderEntity) {
        try {
            alarmScheduler.cancelAllForReminder(reminderId)
            alarmScheduler.scheduleMainAlarm(reminder)
        } catch (e: Exception) {
            // Ошибка планирования только логируется и не прерывает операцию
            Log.e(TAG, "Alarm reschedule failed id=$reminderId", e)
        }
    }

    companion object {
        private const val TAG = "RemindersRepository"
    }
}
