/*
 * Single-method composable contract; implementations draw content using the supplied Modifier.
 */
package com.drareno.reminders_api

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

fun interface RemindersWidgetActions {
    @Composable
    fun Render(modifier: Modifier)
}
