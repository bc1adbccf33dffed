/*
 * Wraps a Material 3 OutlinedCard so it takes taps and long presses: the caller's modifier is
 * clipped to the card shape before the click handling is added, and the content sits in a padded
 * top-start Box with onSurface as its content color.
 */
package com.drareno.uikit.controls

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Both handlers default to no-ops, yet combinedClickable is attached in every case, so the card
 * always shows touch feedback.
 */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    onLongPress: () -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(16.dp),
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    shape: Shape = MaterialTheme.shapes.extraLarge,
    content: @Composable () -> Unit
) {
    val colors = CardDefaults.outlinedCardColors(
        containerColor = backgroundColor
    )

    // Clipping before combinedClickable keeps the ripple inside the rounded shape.
    OutlinedCard(
        modifier = modifier
            .clip(shape)
            .combinedClickable(
                onLongClick = onLongPress,
                onClick = onClick
            ),
        shape = shape,
        colors = colors
    ) {
        Box(
            modifier = Modifier.padding(contentPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Overrides the content color derived from backgroundColor, so content stays onSurface
            // even on custom backgrounds.
            CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
                content()
            }
        }
    }
}
