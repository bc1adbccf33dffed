/*
 * Animates the controls value to the number held in controlsHidden, over 300 ms.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

internal suspend fun fadeControlsToState(
    animationControls: Animatable<Float, AnimationVector1D>,
    controlsHidden: MutableFloatState
) {
    // controlsHidden is read once at the start, so later writes to it do not change this run's
    // target.
    animationControls.animateTo(
        targetValue = controlsHidden.floatValue,
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    )
}
