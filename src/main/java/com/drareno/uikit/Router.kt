/*
 * Navigation contract for screens, with a composition local that supplies it.
 */
package com.drareno.uikit

import androidx.compose.runtime.compositionLocalOf

/**
 * Reading it with no Router provided above in the composition throws IllegalStateException.
 */
val LocalRouter = compositionLocalOf<Router>() { throw IllegalStateException("router not set yet") }

interface Router {
    /**
     * Callers that omit the action get RouterActon.Add.
     */
    fun navigate(args: ScreenArgs, action: RouterActon = RouterActon.Add)
    fun setRoot(args: ScreenArgs)
    fun exit(force: Boolean = false)
    fun updateArgs(args: ScreenArgs)
}
