package com.drareno.uikit.theme

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Toggles the system bar icon contrast for the active window.
 * [lightStatusBar] = true → dark icons (prefer on light backgrounds);
 * false → light icons. [lightNavigationBar] does the same for the
 * navigation bar.
 */
@Composable
fun StatusBarColor(lightStatusBar: Boolean, lightNavigationBar: Boolean = false) {
    val view = LocalView.current
    // Requires the view's context to be the Activity itself; any other context makes this cast
    // throw.
    val window = remember(view) { (view.context as Activity).window }
    // Runs after every successful recomposition, so the window flags always follow the latest
    // arguments.
    SideEffect {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        // Here true means dark icons, not a light bar.
        controller.isAppearanceLightStatusBars = lightStatusBar
        controller.isAppearanceLightNavigationBars = lightNavigationBar
    }
}
