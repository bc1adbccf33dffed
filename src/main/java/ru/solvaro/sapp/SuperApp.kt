/*
 * An Application subclass whose onCreate starts the global Koin container that MainActivity later
 * queries for screens, handing it the app context and the feature modules.
 */
package ru.solvaro.sapp

import android.app.Application
import com.drareno.analytics.di.analyticsModule
import com.drareno.audio.di.audioModule
import com.drareno.mainscreen.di.mainScreenModule
import com.drareno.network.di.networkModule
import com.drareno.newversion.di.newVersionModule
import com.drareno.reminders.di.remindersModule
import com.drareno.splash.di.splashModule
import com.drareno.system.di.systemModule
import com.drareno.tasks.di.tasksModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * Starts Koin with every feature module before any activity is created.
 */
class SuperApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // startKoin sets the global container, and calling it again in the same process throws.
        startKoin {
            androidContext(this@SuperApp)
            // analyticsModule gets the build's version code and newVersionModule gets the file
            // provider string, both read once here at start.
            modules(
                networkModule,
                systemModule,
                analyticsModule(BuildConfig.VERSION_CODE),
                newVersionModule(getString(R.string.file_provider)),
                splashModule,
                mainScreenModule,
                tasksModule,
                remindersModule,
                audioModule,
            )
        }
    }
}
