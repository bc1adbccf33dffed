/*
 * Places a composable between buttonRef and trailingRef with 8 dp gaps on each side, centred
 * vertically in the parent.
 */
package com.drareno.audio

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class ButtonToTrailingConstraint(
    private val buttonRef: ConstrainedLayoutReference,
    private val trailingRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(buttonRef.end, margin = 8.dp)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            end.linkTo(trailingRef.start, margin = 8.dp)
            // The width stretches to fill the space left between the two horizontal links instead
            // of wrapping its content.
            width = Dimension.fillToConstraints
        }
    }
}
