package com.drareno.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Close icon.
 */
internal val sharedTaskCloseIcon: @Composable (() -> Unit) = {
    Icon(Icons.Filled.Close, null)
}

/**
 * Button label for mark complete.
 */
internal val markCompleteLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.tasks_mark_complete))
}
