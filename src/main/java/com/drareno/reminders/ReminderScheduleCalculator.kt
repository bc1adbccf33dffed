package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalTime

object ReminderScheduleCalculator {
    /**
     * The zone is read on every call, so a change of device zone applies to the next computation.
     */
    private fun getZone() = DateTimeZone.getDefault()

    /** Единичное напоминание с датой в прошлом (расписание отработало своё). */
    fun isExpiredOneShot(reminder: ReminderEntity, fromMillis: Long = System.currentTimeMillis()): Boolean {
        if (reminder.isRepeating) return false
        // A one-shot reminder with any date part missing is not treated as expired, even though it
        // has no next trigger.
        if (reminder.oneShotYear == null || reminder.oneShotMonth == null || reminder.oneShotDay == null) return false
        return nextTriggerMillis(reminder, fromMillis) == null
    }

    /** Сегодняшний день в дне недели совпадает и время уже прошло. */
    fun isTodaysRepeatingSlotPast(reminder: ReminderEntity, fromMillis: Long = System.currentTimeMillis()): Boolean {
        if (!reminder.isRepeating || reminder.daysOfWeekMask == 0) return false
        val now = DateTime(fromMillis, getZone())
        val today = now.toLocalDate()
        // Today is not in the mask, so there is no slot today.
        if (reminder.daysOfWeekMask and dayBit(today.dayOfWeek) == 0) return false
        val slot = slot(today, reminder.hour, reminder.minute)
        return slot.isBefore(now)
    }

    fun isScheduleTimePassed(reminder: ReminderEntity, fromMillis: Long = System.currentTimeMillis()): Boolean {
        return isExpiredOneShot(reminder, fromMillis) || isTodaysRepeatingSlotPast(reminder, fromMillis)
    }

    /** Следующее срабатывание в миллисекундах (локальное время устройства). */
    fun nextTriggerMillis(reminder: ReminderEntity, fromMillis: Long = System.currentTimeMillis()): Long? {
        val from = DateTime(fromMillis, getZone())
        if (reminder.isRepeating) {
            return nextWeeklyMillis(reminder.daysOfWeekMask, reminder.hour, reminder.minute, from)
        }
        val y = reminder.oneShotYear ?: return null
        val mo = reminder.oneShotMonth ?: return null
        val d = reminder.oneShotDay ?: return null
        // An invalid date such as day 31 in a 30-day month makes LocalDate throw.
        val t = slot(LocalDate(y, mo, d), reminder.hour, reminder.minute)
        return if (t.isAfter(from)) t.millis else null
    }

    private fun nextWeeklyMillis(daysMask: Int, hour: Int, minute: Int, from: DateTime): Long? {
        if (daysMask == 0) return null
        var date = from.toLocalDate()
        // The scan starts today, so a slot later today still counts. The bound makes a mask with
        // no bit in 0..6 end in null rather than loop forever.
        repeat(370) {
            val dow = date.dayOfWeek
            if (dayBit(dow) and daysMask != 0) {
                val candidate = slot(date, hour, minute)
                // The comparison is strict, so a slot exactly at from moves to the next matching
                // day.
                if (candidate.isAfter(from)) return candidate.millis
            }
            date = date.plusDays(1)
        }
        return null
    }

    /**
     * The time on [date] in the device's zone. A time that the spring-forward switch skips moves on
     * by the gap's length, as the clock does; in the autumn overlap the earlier instant is taken.
     */
    private fun slot(date: LocalDate, hour: Int, minute: Int): DateTime {
        val local = date.toLocalDateTime(LocalTime(hour, minute)).toDateTime(DateTimeZone.UTC).millis
        return DateTime(getZone().convertLocalToUTC(local, false), getZone()).withEarlierOffsetAtOverlap()
    }

    /** joda Monday=1 .. Sunday=7; бит bit0 = понедельник ... bit6 = воскресенье */
    fun dayBit(dayOfWeek: Int): Int = 1 shl (dayOfWeek - 1)
}
