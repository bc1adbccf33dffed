/*
 * Places a composable 2 dp below progressRef and aligns its start edge with the start edge of
 * progressRef.
 */
package com.drareno.audio

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ProgressConstraint(
    private val progressRef: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(progressRef.bottom, margin = 2.dp)
            start.linkTo(progressRef.start)
        }
    }
}
