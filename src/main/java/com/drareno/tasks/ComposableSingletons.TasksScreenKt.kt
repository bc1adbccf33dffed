package com.drareno.tasks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Back arrow icon.
 */
internal val tasksBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
}

/**
 * Title text.
 */
internal val titleText: @Composable (() -> Unit) = {
    Text(stringResource(R.string.tasks_tasks_title), style = MaterialTheme.typography.titleLarge)
}

/**
 * Add icon.
 */
internal val tasksAddIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Add, null)
}

/**
 * Label for add task button with icon.
 */
internal val addTaskLabel: @Composable (RowScope.() -> Unit) = {
    Icon(Icons.Default.Add, null, modifier = Modifier.padding(end = 8.dp))
    Text(stringResource(R.string.tasks_add_task), style = MaterialTheme.typography.labelLarge)
}

/**
 * Edit icon.
 */
internal val tasksEditIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Edit, null)
}

/**
 * Delete icon.
 */
internal val tasksDeleteIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Delete, null)
}
