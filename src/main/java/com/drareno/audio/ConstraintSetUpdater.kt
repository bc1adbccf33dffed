package com.drareno.audio

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

// Stores the first constraint set as both start and end; later sets go through the channel.
class ConstraintSetUpdater(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>
) : () -> Unit {

    override fun invoke() {
        // Cloning snapshots the container, so later resets and new refs on the scope do not alter
        // the stored set.
        val constraintSet = RawConstraintSet(scope.containerObject.clone())
        // If either slot is empty, both are refilled from this snapshot.
        if (start.value == null || end.value == null) {
            start.value = constraintSet
            end.value = start.value
        } else {
            // trySend never suspends; a set is dropped if the channel cannot take it.
            channel.trySend(constraintSet)
        }
    }
}
