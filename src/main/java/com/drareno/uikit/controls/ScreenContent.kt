/*
 * Lays out a full-size screen as a column with the app bar on top and a box filling the remaining
 * height. That box draws the content with onBackground as its content color and overlays the
 * floating action button at the bottom-end corner. The caller's modifier is chained after the
 * fill, no-ripple click and background modifiers.
 */
package com.drareno.uikit.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.drareno.uikit.utils.noRippleClickable

@Composable
fun ScreenContent(
    modifier: Modifier = Modifier,
    appBar: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable()
            .background(color = MaterialTheme.colorScheme.background)
            .then(modifier)
    ) { // main

        appBar()

        // weight(1f) gives this box all the height left once appBar has been measured.
        Box(modifier = Modifier
            .weight(1f)
            .fillMaxWidth()
        ) {
            CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
                content()
                // Composed after content, so the button is drawn above it.
                Box(Modifier.align(Alignment.BottomEnd)) {
                    floatingActionButton()
                }
            }
        } // content
    } // main
}
