/*
 * Starts three parallel 300 ms animations in the receiver scope: alpha to 0.0, and the controls
 * and panel values to the numbers in their state holders.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.fadeDialogParts(
    alpha: Animatable<Float, AnimationVector1D>,
    animationControls: Animatable<Float, AnimationVector1D>,
    controlsHidden: MutableFloatState,
    animationPanel: Animatable<Float, AnimationVector1D>,
    panelHidden: MutableFloatState
) {
    // Each launch returns at once, so this function does not wait for the animations to finish.
    launch { fadeAlphaToHidden(alpha) }
    launch { fadeControlsToState(animationControls, controlsHidden) }
    launch { fadePanelToState(animationPanel, panelHidden) }
}
