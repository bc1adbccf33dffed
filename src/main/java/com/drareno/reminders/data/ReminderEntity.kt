/*
 * Defines one row of the reminders table: text, time of day, a repeat flag with day mask, and
 * optional one-shot date parts.
 */
package com.drareno.reminders.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reminders")
data class ReminderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val text: String,
    val hour: Int,
    val minute: Int,
    val isRepeating: Boolean,
    val daysOfWeekMask: Int,
    val oneShotYear: Int?,
    val oneShotMonth: Int?,
    val oneShotDay: Int?,
)
