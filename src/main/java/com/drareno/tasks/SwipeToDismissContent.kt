/*
 * Draws the tinted strip and icon that show behind a row while it is swiped. Only the dismiss
 * state's target value drives it, so the color and the icon always change together. At most one
 * icon is drawn at a time, because the target value can match only one of the two swipe
 * directions.
 */
package com.drareno.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoveUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.drareno.uikit.utils.Expander

/**
 * The swipe background; the row's backgroundContent lambda calls it with its RowScope.
 */
class SwipeToDismissContent(
    private val cardShape: CornerBasedShape,
    private val dismissState: SwipeToDismissBoxState,
) {

    @Composable
    operator fun invoke(swipeScope: RowScope) {
        // A start-to-end swipe gets the error tint and an end-to-start swipe gets the tertiary
        // tint, both at 0.92 alpha. Settled is transparent, so nothing shows while the card rests.
        val styleColor: Color = when (dismissState.targetValue) {
            SwipeToDismissBoxValue.StartToEnd ->
                MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.92f)
            SwipeToDismissBoxValue.EndToStart ->
                MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.92f)
            SwipeToDismissBoxValue.Settled -> Color.Transparent
        }
        // Clipping to the card's shape keeps the tint inside the card's rounded corners, and the
        // 20 dp horizontal padding keeps the icons off the edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(cardShape)
                .background(styleColor)
                .padding(horizontal = 20.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The delete icon sits at the start side, which a start-to-end swipe uncovers.
                if (dismissState.targetValue == SwipeToDismissBoxValue.StartToEnd)
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onErrorContainer
                    )
                Expander()
                // The move-up icon goes with an end-to-start swipe, which uncovers the end side of
                // the row.
                if (dismissState.targetValue == SwipeToDismissBoxValue.EndToStart)
                    Icon(
                        imageVector = Icons.Default.MoveUp,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onTertiaryContainer
                    )
            }
        }
    }

}
