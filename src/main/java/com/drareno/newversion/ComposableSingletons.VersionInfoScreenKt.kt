package com.drareno.newversion

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Shared composable pieces of the version info screen: back icon, title and download button content.

/**
 * The icon has a null contentDescription, so accessibility services get no label from the icon
 * itself.
 */
internal val versionInfoBackIcon: @Composable () -> Unit =
    {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }

/**
 * The title is held to one line and ends in an ellipsis, so a long translated title is cut
 * short instead of wrapping.
 */
internal val versionInfoTitle: @Composable () -> Unit =
    {
        Text(
            stringResource(
                R.string.newversion_screen_title
            ), fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge
        )
    }

/**
 * This has a RowScope receiver, so the icon and label sit side by side. The icon's 10dp end
 * padding is the only gap between them.
 */
internal val downloadApkLabel: @Composable RowScope.() -> Unit =
    {
        Icon(
            imageVector = Icons.Filled.Download,
            contentDescription = null,
            modifier = Modifier.padding(end = 10.dp)
        )
        Text(
            stringResource(R.string.newversion_download_apk),
            style = MaterialTheme.typography.labelLarge
        )
    }
