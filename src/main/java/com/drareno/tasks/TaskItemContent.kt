package com.drareno.tasks

import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import com.drareno.tasks.data.UserTask

/**
 * One swipeable item row of TaskDetailsScreen. Start to end asks to delete the item, end to start
 * opens MoveTaskItemScreen; handleDismissValue decides once the swipe settles.
 */
@Composable
internal fun TaskItemContent(
    item: UserTask.Item,
    items: List<UserTask.Item>,
    screen: TaskDetailsScreen,
    shape: CornerBasedShape,
    infiniteTransition: InfiniteTransition,
) {
    val dismissState = rememberSwipeToDismissBoxState()
    val scope = rememberCoroutineScope()
    // Keyed on screen.resetDismiss and items, so a return to the screen or a changed list brings
    // the row back to Settled.
    LaunchedEffect(screen.resetDismiss, items) {
        resetDismissState(state = dismissState)
    }
    LaunchedEffect(dismissState.currentValue) {
        screen.handleDismissValue(item = item, scope = scope, dismissState = dismissState)
    }
    SwipeToDismissBox(
        state = dismissState,
        backgroundContent = { SwipeToDismissContent(cardShape = shape, dismissState = dismissState)(this) },
    ) {
        with(SwipeDismissCardContent(shape, screen, item, infiniteTransition)) { Content() }
    }
}
