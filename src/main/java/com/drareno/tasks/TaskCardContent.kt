/*
 * Draws the inside of one task card: an optional colored bar, the item's name and up to four lines
 * of description, an end-aligned overflow button that opens the item editor, and a pulsing dot
 * while the screen's itemsStatus contains the item's id. Everything sits in one Box, so the button
 * and the dot are drawn over the text row instead of taking space in it. The pulse runs on the
 * InfiniteTransition supplied by the caller, so its clock belongs to that caller.
 */
package com.drareno.tasks

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.drareno.tasks.data.ColorMark
import com.drareno.tasks.data.UserTask

/**
 * Holds no state of its own; every value it draws is read from screen and item during composition.
 */
internal class TaskCardContent(
    private val screen: TaskDetailsScreen,
    private val item: UserTask.Item,
    private val transition: InfiniteTransition,
) {
    @Composable
    fun ColumnScope.Content() {
        // Read once so the title uses the theme's onSurface color, while the description reads
        // onSurfaceVariant directly.
        val onSurfaceColor = MaterialTheme.colorScheme.onSurface
        Box(Modifier.fillMaxWidth()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 56.dp)
                    .padding(horizontal = 4.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With a mark, the 10dp start padding, the 4dp bar and the 14dp spacer put the
                // text 28dp after the row's own 4dp padding. Without a mark, the text starts only
                // 14dp in.
                if (item.colorMark != ColorMark.None) {
                    Box(
                        Modifier
                            .padding(start = 10.dp)
                            .width(4.dp)
                            .height(40.dp)
                            .clip(RoundedCornerShape(2.dp))
                            .background(item.colorMark.color),
                    )
                    Spacer(Modifier.width(14.dp))
                } else {
                    Spacer(Modifier.width(14.dp))
                }
                // weight(1f) makes the text column take all the width the bar and spacer leave.
                // The IconButton sits outside this Row, so the column can extend beneath it.
                Column(
                    Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        item.name,
                        color = onSurfaceColor,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // A description of only whitespace is treated as empty, so no blank line or
                    // 4dp gap is added under the title.
                    if (item.description.isNotBlank()) {
                        Text(
                            item.description,
                            modifier = Modifier.padding(top = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // The click action is recreated only when screen or item changes. This keeps the same
            // OpenTaskItemEditor instance across recompositions that change neither.
            val action =
                remember(
                    screen,
                    item,
                ) {
                    OpenTaskItemEditor(
                        screen = screen,
                        item = item,
                    )
                }
            // The IconButton is a child of the Box, not of the Row. Its CenterEnd alignment places
            // it at the vertical middle of the card's end edge.
            IconButton(
                action,
                Modifier.align(Alignment.CenterEnd),
                content = {
                    Icon(Icons.Default.MoreVert, contentDescription = "Список задач")
                },
            )
            // Pulsing dot in the top end corner while the item has a status entry
            if (screen.itemsStatus.contains(item.id)) {
                // The animation is registered on the shared transition only while this branch
                // composes. It goes from primary to error in 1000ms, then back in reverse, so one
                // full cycle takes 2000ms.
                val remoteColor =
                    transition.animateColor(
                        initialValue = MaterialTheme.colorScheme.primary,
                        targetValue = MaterialTheme.colorScheme.error,
                        animationSpec =
                            infiniteRepeatable(
                                animation = tween(durationMillis = 1_000, easing = LinearEasing),
                                repeatMode = RepeatMode.Reverse,
                            ),
                        label = "remoteItemPulse",
                    )
                // The 10dp padding and 9dp size place the dot inside the top end corner. The 1dp
                // border at 90% surface alpha sets it off from the card background. Reading
                // remoteColor.value here makes this Box update on every animation frame.
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp)
                        .size(9.dp)
                        .clip(CircleShape)
                        .border(
                            width = 1.dp,
                            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.9f),
                            shape = CircleShape,
                        ).background(remoteColor.value),
                )
            }
        }
    }
}
