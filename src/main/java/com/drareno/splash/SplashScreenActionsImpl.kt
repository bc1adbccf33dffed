/*
 * Wraps an optional launch URI, which may be null, into splash screen args for the router.
 */
package com.drareno.splash

import android.net.Uri

import com.drareno.splash_api.SplashScreenActions
import com.drareno.uikit.ScreenArgs

class SplashScreenActionsImpl : SplashScreenActions {
    override fun openArgs(uri: Uri?): ScreenArgs {
        return SplashScreenArgs(uri = uri)
    }
}
