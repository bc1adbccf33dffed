/*
 * Carries the optional launch URI and names SplashScreen as the screen to show.
 */
package com.drareno.splash

import android.net.Uri

import com.drareno.uikit.ScreenArgs

import kotlin.reflect.KClass

internal class SplashScreenArgs(val uri: Uri?) : ScreenArgs {
    override val screen: KClass<SplashScreen> = SplashScreen::class
}
