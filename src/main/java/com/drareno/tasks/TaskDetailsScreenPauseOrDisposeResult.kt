/*
 * Lifecycle pause-or-dispose result whose cleanup does no work, since nothing is held while
 * resumed.
 */
package com.drareno.tasks

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class TaskDetailsScreenPauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs on pause or dispose; the scope block is empty.
     */
    override fun runPauseOrOnDisposeEffect() {
        with(scope) {
            // Nothing to release when paused or disposed
        }
    }
}
