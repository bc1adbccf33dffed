/*
 * Koin bindings: every request builds a new SplashScreen, resolving its actions and args from the
 * container, and a new SplashScreenActionsImpl exposed as SplashScreenActions.
 */
package com.drareno.splash.di

import com.drareno.splash.SplashScreen
import com.drareno.splash.SplashScreenActionsImpl
import com.drareno.splash_api.SplashScreenActions

import org.koin.dsl.bind
import org.koin.dsl.module

val splashModule = module {
    factory {
        SplashScreen(
            mainScreenActions = get(),
            analyticsActions = get(),
            tasksDeepLinkActions = get(),
            args = get()
        )
    }

    factory { SplashScreenActionsImpl() } bind SplashScreenActions::class
}
