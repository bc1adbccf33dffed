/*
 * Pairs each colour mark's string value with the Compose colour used to draw it; None is
 * transparent.
 */
package com.drareno.tasks.data

import androidx.compose.ui.graphics.Color

enum class ColorMark(val value: String, val color: Color) {
    None("none", Color.Transparent),
    Yellow("yellow", Color(0xffE8C94A)),
    Green("green", Color(0xff7CB342)),
    Red("red", Color(0xffFF8A65))
}
