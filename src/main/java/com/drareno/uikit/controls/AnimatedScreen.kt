/*
 * Gives a screen an animated entrance and exit by wrapping the subclass's Screen() content in a
 * full-size box whose horizontal offset, opacity and scale come from three Animatable fields.
 * View() draws that box, then hands opening and closing handlers to the current LocalTransition.
 * Opening runs the three animations to rest and then calls afterOpening; closing calls
 * beforeClosing first, then runs them back to their initial values.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

import com.drareno.uikit.Handle
import com.drareno.uikit.Screen
import com.drareno.uikit.LocalTransition
import com.drareno.uikit.utils.runSimultaneously

abstract class AnimatedScreen : Screen() {
    companion object {
        /**
         * Durations are tween lengths in milliseconds.
         */
        private const val alphaDuration = 600
        private const val offsetDuration = 600

        /**
         * Read as dp by the offset modifier, so the screen starts 500 dp left of its resting
         * position.
         */
        private const val initialOffset = -500f
        private const val initialScale = 1.5f
        private const val initialAlpha = 0f
    }

    /**
     * Held on the screen instance, so values survive recomposition; reading .value in View makes
     * the box redraw as each animation advances.
     */
    internal val offsetX = Animatable(initialOffset)
    internal val scale = Animatable(initialScale)
    internal var alpha = Animatable(initialAlpha)

    @Composable
    abstract fun Screen()

    /**
     * Final so subclasses supply their content only through Screen() and always get the wrapper.
     */
    @Composable
    final override fun View() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset(
                    x = offsetX.value.dp,
                    y = 0.dp
                )
                .alpha(alpha = alpha.value)
                .scale(scale.value),
            contentAlignment = Alignment.TopStart,
            content = {
                Screen()
            }
        )

        val transition = LocalTransition.current

        // Closing returns every value to its initial constant, so a later opening starts from the
        // same offscreen, faded, enlarged state.
        transition.Handle(
            onOpening = {
                runSimultaneously(
                    {
                        offsetX.animateTo(0f, tween(offsetDuration))
                    },
                    {
                        alpha.animateTo(1f, tween(alphaDuration))
                    },
                    {
                        scale.animateTo(1f, tween(alphaDuration))
                    }
                )
                afterOpening()
            },
            onClosing = {
                beforeClosing()
                runSimultaneously(
                    {
                        offsetX.animateTo(initialOffset, tween(offsetDuration))
                    },
                    {
                        alpha.animateTo(initialAlpha, tween(alphaDuration))
                    },
                    {
                        scale.animateTo(initialScale, tween(alphaDuration))
                    }
                )
            }
        )


    }

    /**
     * Suspend hooks with empty defaults; they run inside the transition handlers.
     */
    open suspend fun afterOpening() {}

    open suspend fun beforeClosing() {}
}
