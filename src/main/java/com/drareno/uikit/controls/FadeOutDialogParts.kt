/*
 * Launches three concurrent 300 ms animations in the receiver scope: alpha to 0.4, and the
 * controls and panel values to 0.0.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.fadeOutDialogParts(
    alpha: Animatable<Float, AnimationVector1D>,
    animationControls: Animatable<Float, AnimationVector1D>,
    animationPanel: Animatable<Float, AnimationVector1D>
) {
    // Returns without waiting, and cancelling the receiver scope stops all three.
    launch { fadeAlphaToDimmed(alpha) }
    launch { fadeControlsOut(animationControls) }
    launch { fadePanelOut(animationPanel) }
}
