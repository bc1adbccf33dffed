/*
 * Pins a composable to the start edge of the parent and centres it vertically by linking both its
 * top and its bottom to the parent.
 */
package com.drareno.audio

import androidx.constraintlayout.compose.ConstrainScope

internal object TopStartBottomConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
        }
    }
}
