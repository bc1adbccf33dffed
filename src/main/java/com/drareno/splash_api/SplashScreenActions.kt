/*
 * Declares how an optional incoming Uri is turned into screen arguments.
 */
package com.drareno.splash_api

import android.net.Uri
import com.drareno.uikit.ScreenArgs

interface SplashScreenActions {
    fun openArgs(uri: Uri?): ScreenArgs
}
