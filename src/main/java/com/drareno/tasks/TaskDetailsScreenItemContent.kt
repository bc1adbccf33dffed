package com.drareno.tasks

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue.EndToStart
import androidx.compose.material3.SwipeToDismissBoxValue.Settled
import androidx.compose.material3.SwipeToDismissBoxValue.StartToEnd
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.drareno.tasks.data.UserTask

/**
 * Renders one task item as a swipeable card. Swiping end-to-start toggles it. Swiping start-to-end
 * deletes it after an undo snackbar, except in edit mode.
 */
class TaskDetailsScreenItemContent(
    private val items: List<UserTask.Item>,
    private val screen: TaskDetailsScreen,
    private val cardShape: CornerBasedShape,
    private val transition: InfiniteTransition,
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int): Unit = with(scope) {
        val item = items[index]
        val dismissState = rememberSwipeToDismissBoxState()
        // Keyed on screen.resetDismiss, so any change to that value snaps this row's swipe back to
        // Settled. It also runs once on first composition, when the state is already Settled.
        LaunchedEffect(screen.resetDismiss) {
            dismissState.reset()
        }
        val coroutineScope = rememberCoroutineScope()
        val currentValue = dismissState.currentValue
        // Restarts on every change of the settled swipe value and cancels the previous run. A wait
        // on the snackbar ends if the value changes meanwhile, and task() is then not invoked.
        LaunchedEffect(currentValue) {
            when (currentValue) {
                Settled -> Unit

                // The row is not reset here, so it stays swiped until resetDismiss changes.
                EndToStart -> {
                    // Toggle the item
                    screen.onItemToggled(item)
                }

                StartToEnd -> {
                    // Deletion is refused in edit mode; the row springs back at once.
                    if (screen.isEditMode) {
                        dismissState.reset()
                        return@LaunchedEffect
                    }

                    // The returned action carries out the deletion and is invoked only when the
                    // snackbar closes without undo.
                    val task = VM.pendingDeletion(item, coroutineScope)
                    val result = screen.showSnackbar(
                        message = screen.getString(R.string.task_item_deleted),
                        actionLabel = screen.getString(R.string.task_undo_action),
                        duration = SnackbarDuration.Short,
                    )

                    when (result) {
                        SnackbarResult.Dismissed -> task()
                        // Undo: the deletion action is never invoked, and the row returns to
                        // Settled.
                        SnackbarResult.ActionPerformed -> dismissState.reset()
                    }
                }
            }
        }

        SwipeToDismissBox(
            state = dismissState,
            modifier = Modifier.fillMaxWidth(),
            backgroundContent = {
                Box(
                    modifier = Modifier
                        .clip(cardShape)
                        .fillMaxSize()
                        .background(
                            when (dismissState.dismissDirection) {
                                StartToEnd -> Color.Red
                                EndToStart -> Color.Green
                                Settled -> Color.Transparent
                            }
                        )
                        .padding(all = 8.dp),
                ) {
                    Icon(
                        imageVector = when (dismissState.dismissDirection) {
                            StartToEnd -> Icons.Default.Delete
                            EndToStart -> Icons.Default.Done
                            Settled -> Icons.AutoMirrored.Filled.ArrowBack
                        },
                        contentDescription = when (dismissState.dismissDirection) {
                            StartToEnd -> "Delete"
                            EndToStart -> "Done"
                            Settled -> "Back"
                        },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            },
            content = {
                val glistenBrush = transition.animateBrush(
                    targetValue = item.accent,
                    visible = !item.checked,
                    shape = cardShape,
                )

                // Row decoration needed for glowing border
                Row(
                    modifier = Modifier
                        .clip(cardShape)
                        .background(MaterialTheme.colorScheme.surface)
                        .then(other = glistenBrush),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // * 2 here due to padding
                    val decorationBoxDp = glistenWidth * 2
                    // Glow radius in pixels equals the box size. For example, if glistenWidth were
                    // 12.dp, the box is 24.dp, which is 72px at density 3.
                    val decorationBoxPx = LocalDensity.current.run { decorationBoxDp.toPx() }

                    // Order matters: the glow is drawn before padding, so it spans the whole box,
                    // while the circle, border and touch area are inset by 6.dp.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .size(decorationBoxDp)
                            .drawGlowBehind(
                                glowRadius = decorationBoxPx
                            ) { glow ->
                                drawRect(
                                    brush = CircularReveal(
                                        targetValue = item.checked,
                                        color = item.accent.currentColor,
                                        center = glow.center,
                                        glowRadius = glow.glowRadius,
                                    ),
                                    size = glow.size,
                                )
                            }
                            .padding(all = 6.dp)
                            .background(
                                color = MaterialTheme.colorScheme.surface,
                                shape = CircleShape,
                            )
                            .border(
                                width = 1.dp,
                                brush = CircularStroke(
                                    darkMode = LocalDarkMode.current,
                                    color = item.accent.targetColor,
                                    checked = item.checked,
                                ),
                                shape = CircleShape,
                            )
                            .pointerInput(Unit) {
                                // Handles each gesture separately, so every new press toggles the
                                // item once.
                                forEachGesture {
                                    awaitPointerEventScope {
                                        val down = awaitFirstDown()

                                        // The toggle fires on press, not release. In edit mode the
                                        // press is left unconsumed and does nothing here.
                                        if (!screen.isEditMode) {
                                            down.consume()
                                            // Toggle the item
                                            screen.onItemToggled(item)
                                        }
                                    }
                                }
                            }
                            .size(16.dp)
                            .graphicsLayer { alpha = 0.99f },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The parent box's alpha 0.99f layer isolates this icon, so the SrcIn
                        // blend below only tints the glyph and not what lies beneath it.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = "Done",
                            modifier = Modifier.drawWithContent {
                                // Unchecked items skip drawing, so the check stays invisible but
                                // keeps its space.
                                if (!item.checked) {
                                    return@drawWithContent
                                }

                                drawContent()

                                drawRect(
                                    color = item.accent.currentColor,
                                    blendMode = BlendMode.SrcIn,
                                )
                            },
                        )
                    }

                    // Bottom padding totals 24.dp (8 + 16); the other sides are 8.dp.
                    Column(
                        modifier = Modifier
                            .padding(all = 8.dp)
                            .padding(bottom = 16.dp)
                            .fillMaxWidth(),
                    ) {
                        Text(
                            text = item.text,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            },
        )
    }
}
