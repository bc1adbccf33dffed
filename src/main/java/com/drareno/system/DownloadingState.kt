/*
 * Download states: a progress fraction while reading, then the finished file.
 */
package com.drareno.system

import java.io.File

sealed interface DownloadingState {
    class Downloading(val progress: Float) : DownloadingState

    class Downloaded(val file: File) : DownloadingState
}
