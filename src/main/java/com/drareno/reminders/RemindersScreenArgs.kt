/*
 * Navigation arguments with no fields that point the router at RemindersScreen.
 */
package com.drareno.reminders

import com.drareno.uikit.ScreenArgs
import kotlin.reflect.KClass

class RemindersScreenArgs : ScreenArgs {
    override val screen: KClass<RemindersScreen> = RemindersScreen::class
}
