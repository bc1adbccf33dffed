/*
 * Declares Koin factories for the main screen and its actions contract, so each lookup yields a
 * fresh instance.
 */
package com.drareno.mainscreen.di

import com.drareno.mainscreen.MainScreen
import com.drareno.mainscreen.MainScreenActionsImpl
import com.drareno.mainscreen_api.MainScreenActions
import com.drareno.newversion_api.NewVersionWidgetActions
import com.drareno.reminders_api.RemindersWidgetActions
import com.drareno.tasks_api.TasksWidgetActions
import org.koin.dsl.bind
import org.koin.dsl.module

val mainScreenModule = module {
    // Each get call fails at resolution time if no module supplies that widget actions type.
    factory {
        MainScreen(
            get<TasksWidgetActions>(),
            get<RemindersWidgetActions>(),
            get<NewVersionWidgetActions>()
        )
    }
    factory { MainScreenActionsImpl() }
        .bind(MainScreenActions::class)
}
