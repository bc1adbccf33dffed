package com.drareno.tasks

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Back arrow icon.
 */
internal val taskDetailsBackIcon: @Composable (() -> Unit) = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
}

/**
 * Edit icon.
 */
internal val taskDetailsEditIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Edit, null)
}

/**
 * Edit icon tinted with the primary color.
 */
internal val editIconTinted: @Composable (() -> Unit) = {
    Icon(Icons.Default.Edit, null, tint = MaterialTheme.colorScheme.primary)
}

/**
 * Delete icon.
 */
internal val taskDetailsDeleteIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Delete, null)
}

/**
 * Share icon.
 */
internal val shareIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Share, null)
}

/**
 * Add icon.
 */
internal val taskDetailsAddIcon: @Composable (() -> Unit) = {
    Icon(Icons.Default.Add, null)
}
