/*
 * Base for stack entries: the view model sets the router and scope, calls setArgs and onOpening,
 * and calls onClosing before cancelling the scope.
 */
package com.drareno.uikit

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

abstract class Screen {
    lateinit var screenScope: CoroutineScope
        internal set
    lateinit var router: Router
    open fun setArgs(args: ScreenArgs) {

    }

    @Composable
    abstract fun View()

    open fun onClosing() {

    }

    open fun canExit() = true


    open fun onOpening() {

    }

    open fun onUserReturned() {

    }
}
