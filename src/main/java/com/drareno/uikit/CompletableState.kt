/*
 * Contract for a screen state that has an identifier and can be completed.
 */
package com.drareno.uikit

interface CompletableState {
    val state: ScreenState
    fun id(): String
    fun complete()
}
