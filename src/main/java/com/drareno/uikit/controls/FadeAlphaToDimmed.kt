/*
 * Animates the given alpha from its current value to 0.4 over 300 ms, starting at once.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeAlphaToDimmed(alpha: Animatable<Float, AnimationVector1D>) {
    // Suspends until the tween finishes or is cancelled.
    alpha.animateTo(
        targetValue = 0.4f,
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    )
}
