package com.drareno.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Close icon.
 */
internal val shareTaskCloseIcon: @Composable (() -> Unit) = {
    Icon(Icons.Filled.Close, null)
}
