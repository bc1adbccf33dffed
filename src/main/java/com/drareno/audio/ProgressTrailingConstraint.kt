/*
 * Places a composable 2 dp below progressRef and anchors its end edge 8 dp before the start of
 * trailingRef, on the same top offset that ProgressConstraint uses.
 */
package com.drareno.audio

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ProgressTrailingConstraint(
    private val progressRef: ConstrainedLayoutReference,
    private val trailingRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(progressRef.bottom, margin = 2.dp)
            end.linkTo(trailingRef.start, margin = 8.dp)
        }
    }
}
