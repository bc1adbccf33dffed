/*
 * Phase of the screen stack that decides when navigation may run.
 */
package com.drareno.uikit

enum class ScreenState {
    Opening,
    Closing,
    Idle,
    Background
}
