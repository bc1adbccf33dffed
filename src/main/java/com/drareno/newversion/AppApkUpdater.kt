/*
 * Downloads the newest app package on the IO dispatcher while reporting progress, then hands the
 * saved file to the system installer through a FileProvider URI once the download reports
 * completion.
 */
package com.drareno.newversion

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.drareno.analytics_api.AnalyticsActions
import com.drareno.system.DownloadingState
import com.drareno.system.FileDownloadUseCase
import com.drareno.system.appVersion
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppApkUpdater(
    private val context: Context,
    private val analyticsActions: AnalyticsActions,
    private val fileDownloadUseCase: FileDownloadUseCase,
    private val fileProvider: String
) {

    val currentVersion
        get() = context.appVersion

    /**
     * Suspends until the download flow ends; onProgress is invoked on the IO dispatcher, not the
     * caller's thread.
     */
    suspend fun downloadAndInstall(onProgress: (Float) -> Unit) {
        withContext(Dispatchers.IO) {
            fileDownloadUseCase(
                analyticsActions.getNewAppVersion().file,
                true
            ).collect {
                when (it) {
                    is DownloadingState.Downloading ->
                        onProgress(it.progress)

                    is DownloadingState.Downloaded ->
                        handleFile(it.file)
                }
            }
        }
    }

    private fun handleFile(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // getUriForFile throws if the file lies outside the paths configured for this authority.
        val uri: Uri = FileProvider.getUriForFile(
            context,
            fileProvider,
            file
        )
        intent.setDataAndType(
            uri,
            "application/vnd.android.package-archive"
        )
        // NEW_TASK allows starting from a non-activity context; the read grant lets the installer
        // open the content URI.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
