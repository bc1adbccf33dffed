package com.drareno.uikit.controls

import androidx.compose.ui.graphics.Color

/**
 * Receiver of a Showcase item: currentColor is the item's colour blended by its slot.
 */
class ShowcaseScope(
    val currentColor: Color,
)
