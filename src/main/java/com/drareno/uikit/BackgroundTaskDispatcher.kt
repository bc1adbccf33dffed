/*
 * Contract for running a block that is handed a background task scope.
 */
package com.drareno.uikit

interface BackgroundTaskDispatcher {
    fun dispatch(block: (BackgroundTaskScope) -> Unit)
}
