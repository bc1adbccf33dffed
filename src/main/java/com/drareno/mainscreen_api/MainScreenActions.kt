/*
 * Contract through which callers obtain the ScreenArgs for the main screen.
 */
package com.drareno.mainscreen_api

import com.drareno.uikit.ScreenArgs

interface MainScreenActions {
    fun openArgs(): ScreenArgs
}
