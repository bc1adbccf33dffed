/*
 * Animates the controls value down to 0.0 over 300 ms and suspends until the tween ends.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeControlsOut(animationControls: Animatable<Float, AnimationVector1D>) {
    // Starts from whatever value the Animatable currently holds.
    animationControls.animateTo(
        targetValue = 0.0f,
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    )
}
