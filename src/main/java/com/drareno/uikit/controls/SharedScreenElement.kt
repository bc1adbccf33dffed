/*
 * Records an element's pixel offset and size, and converts the size to dp once, at construction,
 * with a density that is not kept.
 */
package com.drareno.uikit.controls

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

class SharedScreenElement(
    density: Density,
    val offset: IntOffset,
    val size: IntSize
) {
    val dpSize: DpSize = with(density) {
        DpSize(
            width = size.width.toDp(),
            height = size.height.toDp(),
        )
    }
}
