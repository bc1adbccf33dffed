package com.drareno.uikit.controls

import androidx.compose.ui.text.SpanStyle

/**
 * A style applied to the text between its start and end offsets.
 */
class SpanSelection(
    val style: SpanStyle,
    val start: Int,
    val end: Int,
)
