/*
 * Animates the panel value to the number held in panelHidden, over 300 ms.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableFloatState

internal suspend fun fadePanelToState(
    animationPanel: Animatable<Float, AnimationVector1D>,
    panelHidden: MutableFloatState
) {
    // panelHidden is read once here, so changing it mid-animation leaves this run's target
    // unchanged.
    animationPanel.animateTo(
        targetValue = panelHidden.floatValue,
        animationSpec = tween(durationMillis = 300, delayMillis = 0)
    )
}
