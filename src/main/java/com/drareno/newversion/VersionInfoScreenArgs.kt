/*
 * These navigation args carry no fields and only select VersionInfoScreen.
 */
package com.drareno.newversion

import com.drareno.uikit.ScreenArgs

class VersionInfoScreenArgs : ScreenArgs {
    override val screen = VersionInfoScreen::class
}
