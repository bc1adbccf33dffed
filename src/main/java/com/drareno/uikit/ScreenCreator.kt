/*
 * Builds a Screen for the given args; a null result makes navigation fail with an error.
 */
package com.drareno.uikit

fun interface ScreenCreator {
    fun createScreen(args: ScreenArgs, router: Router, dispatcher: BackgroundTaskDispatcher): Screen?
}
