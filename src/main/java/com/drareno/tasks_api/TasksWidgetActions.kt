/*
 * Contract for a tasks widget drawn as Composable content with a caller-supplied Modifier.
 */
package com.drareno.tasks_api

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface TasksWidgetActions {

    @Composable
    fun Render(modifier: Modifier)
}
