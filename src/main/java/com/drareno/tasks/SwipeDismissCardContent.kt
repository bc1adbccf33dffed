/*
 * Wraps one task item in a full-width Material 3 card with the given shape, a high
 * surface-container background and 2dp elevation. The card's body is drawn by TaskCardContent from
 * the same screen, item and transition.
 */
package com.drareno.tasks

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.drareno.tasks.data.UserTask

/**
 * The transition is not used here; it is only passed on to TaskCardContent, which runs its pulse
 * animation on it.
 */
internal class SwipeDismissCardContent(
    private val cardShape: CornerBasedShape,
    private val screen: TaskDetailsScreen,
    private val item: UserTask.Item,
    private val transition: InfiniteTransition,
) {
    @Composable
    fun RowScope.Content() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = cardShape,
            colors =
                CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                ),
            elevation =
                CardDefaults.cardElevation(defaultElevation = 2.dp),
            content = {
                with(
                    TaskCardContent(
                        screen = screen,
                        item = item,
                        transition = transition,
                    )
                ) {
                    // Card's content lambda has a ColumnScope receiver. The with() call adds the
                    // TaskCardContent receiver so that its ColumnScope.Content extension resolves.
                    // A new TaskCardContent is built each time this lambda recomposes.
                    Content()
                }
            },
        )
    }
}
