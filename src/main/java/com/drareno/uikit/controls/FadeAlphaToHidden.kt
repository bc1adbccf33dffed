/*
 * Animates the given alpha to fully transparent, 0.0, over 300 ms with no delay.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeAlphaToHidden(alpha: Animatable<Float, AnimationVector1D>) {
    // Suspends the caller until the tween is done.
    alpha.animateTo(
        targetValue = 0.0f,
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    )
}
