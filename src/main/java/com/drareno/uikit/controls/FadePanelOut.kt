/*
 * Animates the panel value to 0.0 over 300 ms and suspends until that tween completes.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadePanelOut(animationPanel: Animatable<Float, AnimationVector1D>) {
    // Starts from the panel's current value.
    animationPanel.animateTo(
        targetValue = 0.0f,
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    )
}
