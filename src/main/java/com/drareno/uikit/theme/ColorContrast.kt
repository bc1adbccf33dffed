package com.drareno.uikit.theme

import androidx.compose.ui.graphics.Color
import kotlin.math.pow

/**
 * Returns [lightForeground] or [darkForeground] depending on this background's
 * relative luminance. Nearly transparent backgrounds always get [lightForeground].
 */
fun Color.contentForeground(
    lightForeground: Color,
    darkForeground: Color,
): Color {
    // Alpha is ignored below, so a near-invisible background would otherwise pick by its unseen
    // RGB.
    if (alpha < 0.02f) return lightForeground
    // Mid grey 0.5 gives about 0.214, which is below 0.38, so it gets lightForeground. White gives
    // 1.0 and gets darkForeground.
    return if (relativeLuminance() > 0.38f) darkForeground else lightForeground
}

/**
 * sRGB transfer curve: linear below 0.04045, power 2.4 above, so 0.5 maps to about 0.214.
 */
private fun Float.linearize(): Float =
    if (this <= 0.04045f) this / 12.92f else ((this + 0.055f) / 1.055f).toDouble().pow(2.4).toFloat()

/**
 * The weights sum to 1, so the result stays in 0..1.
 */
private fun Color.relativeLuminance(): Float =
    0.2126f * red.linearize() + 0.7152f * green.linearize() + 0.0722f * blue.linearize()
