/*
 * Ties a screen's animated state change to a completion callback. Handle consumes the transition,
 * runs the matching suspend callback inside a LaunchedEffect and then completes it, and each step
 * is logged under the NAVIGATION tag.
 */
package com.drareno.uikit

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf

class AnimatedTransition(
    private val screen: Screen,
    val screenState: ScreenState,
    private val onComplete: () -> Unit,
) {

    companion object {

        fun inBackground(screen: Screen): AnimatedTransition =
            AnimatedTransition(
                screen = screen,
                screenState = ScreenState.Background,
                onComplete = { }
            )
    }

    private var isConsumed = false

    init {
        logNavigation(screen, screenState, "created")
    }

    internal fun isConsumed(): Boolean = isConsumed

    /**
     * Only the first call marks the transition consumed and returns a state whose complete() runs
     * onComplete; later calls get a state that only logs, so recomposing Handle cannot forward
     * completion again.
     */
    internal fun waitingForCompletion(): CompletableState {
        if (!isConsumed) {
            isConsumed = true
            return object : CompletableState {
                /**
                 * Both branches build the same id, so a LaunchedEffect keyed on it keeps running
                 * instead of restarting when recomposition returns the second object.
                 */
                override fun id(): String = "$screen$screenState"

                override fun complete() {
                    logNavigation(screen, screenState, "finished")
                    onComplete()
                }

                override val state: ScreenState = screenState
            }
        } else {
            return object : CompletableState {
                override fun id(): String = "$screen$screenState"

                override fun complete() {
                    logNavigation(screen, screenState, "finished - already consumed")
                }

                override val state: ScreenState = screenState
            }
        }
    }
}

/**
 * Reading this with no value provided throws IllegalStateException.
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
    val state = waitingForCompletion()

    // Keyed on the transition's id, so the block starts once for each screen and state; Background
    // skips straight to complete().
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
