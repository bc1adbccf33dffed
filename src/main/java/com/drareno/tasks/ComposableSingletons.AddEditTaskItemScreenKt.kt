package com.drareno.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Button label for cancel.
 */
internal val addEditTaskItemCancelLabel: @Composable (RowScope.() -> Unit) = {
    Text(stringResource(R.string.tasks_cancel))
}
