/*
 * Acts on a finished swipe of a task item according to the direction it settled in: start-to-end
 * asks for a dangerous delete confirmation, end-to-start opens the move flow, and settled does
 * nothing. Resets are launched in the given scope because resetting suspends.
 */
package com.drareno.tasks

import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import com.drareno.system.deleteQuestionOf
import com.drareno.tasks.data.UserTask
import com.drareno.uikit.controls.question
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun TaskDetailsScreen.handleDismissValue(
    item: UserTask.Item,
    scope: CoroutineScope,
    dismissState: SwipeToDismissBoxState
) {
    when (dismissState.currentValue) {
        SwipeToDismissBoxValue.StartToEnd -> {
            // Only closing the question snaps the swipe back; confirming deletes the item without
            // a reset.
            this.router.question(
                question = this.resourceProvider.deleteQuestionOf(name = item.name),
                onConfirm = { this.deleteItem(item = item) },
                onClose = { scope.launch { resetDismissState(state = dismissState) } },
                isDangerous = true
            )
        }

        SwipeToDismissBoxValue.EndToStart -> {
            this.openMoveTask(item = item)
            scope.launch { resetDismissState(state = dismissState) }
        }

        SwipeToDismissBoxValue.Settled -> {}
    }
}
