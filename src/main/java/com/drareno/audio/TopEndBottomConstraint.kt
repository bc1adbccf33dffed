/*
 * Pins a composable to the end edge of the parent and centres it vertically by linking both its
 * top and its bottom to the parent.
 */
package com.drareno.audio

import androidx.constraintlayout.compose.ConstrainScope

internal object TopEndBottomConstraint : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(parent.top)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
