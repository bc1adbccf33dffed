package com.drareno.reminders

import com.drareno.reminders.data.ReminderEntity
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** When a reminder fires next, in the device's zone; Saturday 6 January 2024 10:00 is "now". */
class ReminderScheduleCalculatorTest {
    private val zone = DateTimeZone.getDefault()
    private val now = DateTime(2024, 1, 6, 10, 0, DateTimeZone.UTC).millis

    init {
        DateTimeZone.setDefault(DateTimeZone.UTC)
    }

    @After
    fun restoreZone() = DateTimeZone.setDefault(zone)

    private fun at(day: Int, hour: Int, minute: Int = 0) = DateTime(2024, 1, day, hour, minute, DateTimeZone.UTC).millis

    /** Days as joda numbers, Monday 1 .. Sunday 7. */
    private fun weekly(hour: Int, vararg days: Int) = ReminderEntity(
        text = "x", hour = hour, minute = 0, isRepeating = true,
        daysOfWeekMask = days.sumOf { ReminderScheduleCalculator.dayBit(it) }, oneShotYear = null, oneShotMonth = null, oneShotDay = null,
    )

    private fun once(day: Int?, hour: Int) =
        ReminderEntity(text = "x", hour = hour, minute = 0, isRepeating = false, daysOfWeekMask = 0, oneShotYear = 2024, oneShotMonth = 1, oneShotDay = day)

    @Test
    fun repeatingFiresOnTheNextChosenDayAfterNow() {
        val calc = ReminderScheduleCalculator
        // Later today, across the week's end, and a week on once today's slot has passed or is now.
        assertEquals(at(6, 11), calc.nextTriggerMillis(weekly(11, 6, 1), now))
        assertEquals(at(8, 9), calc.nextTriggerMillis(weekly(9, 1), now))
        assertEquals(at(7, 9), calc.nextTriggerMillis(weekly(9, 7, 1), now))
        assertEquals(at(13, 9), calc.nextTriggerMillis(weekly(9, 6), now))
        assertEquals(at(13, 10), calc.nextTriggerMillis(weekly(10, 6), now))
        assertNull(calc.nextTriggerMillis(weekly(9), now))

        assertTrue(calc.isTodaysRepeatingSlotPast(weekly(9, 6), now))
        assertFalse(calc.isTodaysRepeatingSlotPast(weekly(11, 6), now))
        assertFalse(calc.isTodaysRepeatingSlotPast(weekly(9, 5, 7), now))
    }

    @Test
    fun aTimeTheSpringForwardSwitchSkipsFiresWhenTheClockJumps() {
        // Berlin's clocks go from 02:00 to 03:00 on Sunday 31 March 2024, so 02:00 is 03:00 there.
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"))
        val jump = DateTime(2024, 3, 31, 1, 0, DateTimeZone.UTC).millis
        val calc = ReminderScheduleCalculator
        assertEquals(jump, calc.nextTriggerMillis(weekly(2, 7), DateTime(2024, 3, 30, 10, 0, DateTimeZone.UTC).millis))
        assertTrue(calc.isTodaysRepeatingSlotPast(weekly(2, 7), jump + 1))
    }

    @Test
    fun oneTimeFiresOnceAndThenHasExpired() {
        val calc = ReminderScheduleCalculator
        assertEquals(at(6, 11), calc.nextTriggerMillis(once(6, 11), now))
        assertFalse(calc.isExpiredOneShot(once(6, 11), now))
        assertNull(calc.nextTriggerMillis(once(6, 9), now))
        assertTrue(calc.isExpiredOneShot(once(6, 9), now) && calc.isScheduleTimePassed(once(6, 9), now))
        // A date with a part missing has no trigger but is not counted as expired.
        assertNull(calc.nextTriggerMillis(once(null, 11), now))
        assertFalse(calc.isExpiredOneShot(once(null, 11), now))

        // The device's zone is read on each call: 21:00 in Tokyo is 12:00 UTC.
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"))
        assertEquals(at(6, 12), calc.nextTriggerMillis(once(6, 21), now))
    }
}
