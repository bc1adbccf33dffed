/*
 * Wraps Material 3 TopAppBar so the bar uses one background chosen by the caller and the theme's
 * onBackground color for the navigation icon, title and actions. The slot-based overload builds
 * the color set and passes every slot to TopAppBar. The String overload only puts the text in a
 * Text and delegates to it.
 */
package com.drareno.uikit.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Custom Top App Bar
 * @param modifier Custom modifier if needed
 * @param navigationIcon Left icon (Like back button, leadingIcon, etc.)
 * @param actions Right side actions, like Button, settings etc.
 * @param title Title composable
 */
@Composable
fun AppBar(
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    title: @Composable () -> Unit = {},
    background: Color = MaterialTheme.colorScheme.background
) {
    // Both the container and the scrolled container get the same background, so the bar never
    // changes color between those two states.
    val customContentColors = TopAppBarDefaults.topAppBarColors(
        containerColor = background,
        scrolledContainerColor = background,
        navigationIconContentColor = MaterialTheme.colorScheme.onBackground,
        titleContentColor = MaterialTheme.colorScheme.onBackground,
        actionIconContentColor = MaterialTheme.colorScheme.onBackground,
    )
    // The title lambda is wrapped rather than passed directly, while navigationIcon and actions go
    // through unchanged.
    TopAppBar(
        title = { title() },
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        colors = customContentColors,
    )
}

/**
 * This overload for a plain text title has no background parameter, so it always falls back to
 * MaterialTheme.colorScheme.background.
 */
@Composable
fun AppBar(
    modifier: Modifier = Modifier,
    navigationIcon: @Composable () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    title: String
) {
    AppBar(
        modifier = modifier,
        navigationIcon = navigationIcon,
        actions = actions,
        title = { Text(title) }
    )
}
