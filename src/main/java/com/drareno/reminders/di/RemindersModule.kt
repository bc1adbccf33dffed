/*
 * Registers the reminders feature in Koin: the database, its DAO, the alarm scheduler, the
 * repository and the alarm handler as singletons, and the widget actions and both screens as
 * factories that build a new instance on each lookup. singleOf and factoryOf fill constructor
 * parameters from the container, so the handler receives the container's single repository and
 * scheduler.
 */
package com.drareno.reminders.di

import android.content.Context

import androidx.room.Room

import com.drareno.reminders.AddEditReminderScreen
import com.drareno.reminders.ReminderAlarmHandler
import com.drareno.reminders.ReminderAlarmScheduler
import com.drareno.reminders.RemindersRepository
import com.drareno.reminders.RemindersScreen
import com.drareno.reminders.actions.RemindersWidgetActionsImpl
import com.drareno.reminders.data.RemindersDatabase
import com.drareno.reminders_api.RemindersWidgetActions

import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val remindersModule = module {
    factoryOf(::RemindersWidgetActionsImpl) bind RemindersWidgetActions::class

    // One database per container, so the screens and the receivers share its invalidation tracker.
    single<RemindersDatabase> {
        Room.databaseBuilder(
            get<Context>(),
            RemindersDatabase::class.java,
            "reminders",
        ).build()
    }

    single {
        // The DAO comes from the single database, so every user of the DAO works on that one
        // database.
        get<RemindersDatabase>().remindersDao()
    }

    singleOf(::ReminderAlarmScheduler)
    singleOf(::RemindersRepository)
    // The receivers look the handler up through Koin.
    singleOf(::ReminderAlarmHandler)

    factoryOf(::RemindersScreen)
    factoryOf(::AddEditReminderScreen)
}
