/*
 * Snaps a swipe-to-dismiss state back to its settled, unswiped position.
 */
package com.drareno.tasks

import androidx.compose.material3.SwipeToDismissBoxState

suspend fun resetDismissState(state: SwipeToDismissBoxState) {
    state.reset()
}
