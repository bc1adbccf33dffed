/*
 * Registers Koin factories for the new-version feature; VersionInfoScreen gets an AppApkUpdater
 * built here, which carries the fileProvider string given by the caller.
 */
package com.drareno.newversion.di

import com.drareno.analytics_api.AnalyticsActions
import com.drareno.newversion.AppApkUpdater
import com.drareno.newversion.NewVersionWidgetActionsImpl
import com.drareno.newversion.VersionInfoScreen
import com.drareno.newversion_api.NewVersionWidgetActions
import com.drareno.system.FileDownloadUseCase
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Every definition is a factory, so each lookup builds a new instance.
 */
fun newVersionModule(fileProvider: String) = module {

    factory {
        NewVersionWidgetActionsImpl(get<AnalyticsActions>())
    } bind NewVersionWidgetActions::class

    factory {
        VersionInfoScreen(get<AnalyticsActions>(), get<AppApkUpdater>())
    }

    factory {
        AppApkUpdater(
            context = get(),
            analyticsActions = get(),
            fileDownloadUseCase = get<FileDownloadUseCase>(),
            fileProvider = fileProvider
        )
    }

}
