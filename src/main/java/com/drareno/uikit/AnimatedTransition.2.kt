package com.drareno.uikit

import android.util.Log

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf

/**
 * Reading this without a provided value throws IllegalStateException.
 */
val LocalTransition = compositionLocalOf<AnimatedTransition> { throw IllegalStateException("") }

@Suppress("NOTHING_TO_INLINE")
internal inline fun logNavigation(screen: Screen, screenState: ScreenState, event: String) {
    Log.d("NAVIGATION","${screen::class.java.simpleName} -> $screenState -> $event")
}

@Composable
fun AnimatedTransition.Handle(
    onOpening: suspend () -> Unit = {},
    onClosing: suspend () -> Unit = {},
) {
    val state = waitingForCompilation()

    // Keyed on id(), so the effect restarts for each new state. complete() runs even when no
    // callback matches.
    LaunchedEffect(state.id()) {
        when (state.state) {
            ScreenState.Opening -> {
                onOpening()
            }

            ScreenState.Closing -> {
                onClosing()
            }

            else -> Unit
        }

        state.complete()
    }
}
