/*
 * The screen reads the offered version on each composition and shows a headline, the installed and
 * offered versions, then either the download button or a progress line and bar. The progress state
 * joins these parts: download sets it, the updater's callback moves it, and the composition
 * switches on it. The top-level composable values below give the app bar and the button their
 * content.
 */
package com.drareno.newversion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.drareno.analytics_api.AnalyticsActions
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.AppBar
import com.drareno.uikit.controls.ScreenContent
import kotlinx.coroutines.launch

/**
 * Shows the installed and the offered version; the download button fetches the offered APK and
 * hands it to the system installer.
 */
class VersionInfoScreen(
    private val analyticsActions: AnalyticsActions,
    private val appApkUpdater: AppApkUpdater,
) : AnimatedScreen() {

    /**
     * Null while no download runs, else the downloaded fraction; the button comes back when the
     * download ends or fails.
     */
    private var progress by mutableStateOf<Float?>(null)

    private fun download() {
        screenScope.launch {
            // Setting 0f before the call swaps the button for the waiting text at the next
            // recomposition, before any byte is reported.
            progress = 0f
            try {
                // Each callback value is written to Compose state and redraws the text and the
                // bar; 0.425 shows as 42, since toInt truncates 42.5.
                appApkUpdater.downloadAndInstall { progress = it }
            } finally {
                // finally also runs when screenScope is cancelled during the download, so progress
                // does not stay set after the coroutine ends.
                progress = null
            }
        }
    }

    @Composable
    override fun Screen() {
        // Read inside the composable, so the headline and the offered version follow what
        // analyticsActions returns at each recomposition; isAvailable only picks the headline, and
        // the version line is shown either way.
        val newAppVersion = analyticsActions.getNewAppVersion()
        ScreenContent(
            Modifier.systemBarsPadding(),
            {
                AppBar(
                    navigationIcon = { IconButton(onClick = { router.exit() }, content = versionInfoBackIcon) },
                    title = versionInfoTitle
                )
            }
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = stringResource(
                        if (newAppVersion.isAvailable) R.string.newversion_headline_update
                        else R.string.newversion_headline_up_to_date
                    ),
                    style = MaterialTheme.typography.headlineSmall
                )
                Text(stringResource(R.string.newversion_current_version, appApkUpdater.currentVersion))
                Text(stringResource(R.string.newversion_available_version, newAppVersion.version))

                // The local copy is needed because progress is a delegated property, which Kotlin
                // does not smart-cast; the else branch can then use it as a Float.
                val progress = progress
                if (progress == null) {
                    Button(onClick = { download() }, content = downloadApkLabel)
                } else {
                    // Nothing is reported until the first bytes arrive.
                    Text(
                        if (progress == 0f) stringResource(R.string.newversion_waiting)
                        else stringResource(R.string.newversion_download_progress, (progress * 100).toInt())
                    )
                    // The bar reads the same captured fraction as the text above it, so both show
                    // one value in each composition.
                    LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

// Shared composable pieces of the version info screen: back icon, title and download button content.

internal val versionInfoBackIcon: @Composable () -> Unit =
    {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }

/**
 * maxLines = 1 with ellipsis keeps a long title on a single row of the app bar.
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
 * The RowScope receiver matches Button's content slot; the 10 dp end padding separates the icon
 * from the label.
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
