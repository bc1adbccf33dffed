/*
 * Contract for downloading a URL to a file while reporting progress as a flow.
 */
package com.drareno.system

import kotlinx.coroutines.flow.Flow

interface FileDownloadUseCase {
    suspend operator fun invoke(url: String, deleteIfExists: Boolean = false): Flow<DownloadingState>
}
