/*
 * Screen arguments that carry no parameters and point navigation at MainScreen.
 */
package com.drareno.mainscreen

import com.drareno.uikit.ScreenArgs
import kotlin.reflect.KClass

object MainScreenArgs : ScreenArgs {
    override val screen: KClass<MainScreen> = MainScreen::class
}
