/*
 * Navigation held for later: either exit, or navigate with args, router and action.
 */
package com.drareno.uikit

internal sealed interface PostponedNavigation {
    data object Exit : PostponedNavigation
    class Navigate(val args: ScreenArgs, val router: Router, val action: RouterActon) : PostponedNavigation
}
