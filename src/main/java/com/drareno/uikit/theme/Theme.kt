/*
 * Builds one fixed Material 3 theme: a dark color scheme and a corner-shape scale are created once
 * as private top-level values, and AppTheme passes them to MaterialTheme. AppTheme reads no system
 * setting and takes no parameters besides content, so every screen it wraps gets the same dark
 * palette whatever mode the device is in.
 */
package com.drareno.uikit.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * darkColorScheme fills every color role not listed here with Material's dark defaults. Background
 * and surface share one value, so plain surfaces blend into the screen, while the five
 * surfaceContainer roles each get their own value for layered containers.
 */
private val sappScheme = darkColorScheme(
    primary = Color(0xFF00E5FF),
    onPrimary = Color(0xFF001F24),
    primaryContainer = Color(0xFF156570),
    onPrimaryContainer = Color(0xFFB8F9FF),
    secondary = Color(0xFFC5D4FF),
    onSecondary = Color(0xFF1F2838),
    secondaryContainer = Color(0xFF3D4A6E),
    onSecondaryContainer = Color(0xFFE8EDFF),
    tertiary = Color(0xFFFFC4B0),
    onTertiary = Color(0xFF5C1A00),
    tertiaryContainer = Color(0xFF8A3D24),
    onTertiaryContainer = Color(0xFFFFEDE7),
    background = Color(0xFF1E272E),
    onBackground = Color(0xFFF0F7FA),
    surface = Color(0xFF1E272E),
    onSurface = Color(0xFFF0F7FA),
    surfaceVariant = Color(0xFF4A5660),
    onSurfaceVariant = Color(0xFFC5D2DA),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    outline = Color(0xFF8A97A1),
    outlineVariant = Color(0xFF414C56),
    surfaceContainerLowest = Color(0xFF181F26),
    surfaceContainerLow = Color(0xFF232C34),
    surfaceContainer = Color(0xFF2A343D),
    surfaceContainerHigh = Color(0xFF323D47),
    surfaceContainerHighest = Color(0xFF3C4854),
)

/**
 * Rounded corner scale, from small chips up to large sheets.
 */
private val sappShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

/**
 * Single entry point for the SAPP UI: applies the SAPP color scheme and
 * shapes, with Material's default text styles, to [content].
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Composables inside content read these values through MaterialTheme.colorScheme, shapes and
    // typography, so changing a value here changes it for every screen wrapped in AppTheme.
    MaterialTheme(
        colorScheme = sappScheme,
        shapes = sappShapes,
        typography = Typography(),
        content = content
    )
}
