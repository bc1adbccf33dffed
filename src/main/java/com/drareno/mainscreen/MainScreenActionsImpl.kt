/*
 * Supplies the main screen's navigation arguments to callers of MainScreenActions.
 */
package com.drareno.mainscreen

import com.drareno.mainscreen_api.MainScreenActions
import com.drareno.uikit.ScreenArgs

class MainScreenActionsImpl : MainScreenActions {
    override fun openArgs(): ScreenArgs = MainScreenArgs
}
