/*
 * Downloads a URL with OkHttp into the app's external Downloads directory and reports through a
 * cold flow, first with progress fractions and then with the saved file. The file is named after
 * the URL's last path segment, and an existing file is returned as it is unless replacement is
 * requested. Bytes are streamed into a part file, which is renamed to the final name after the
 * whole body has been read.
 */
package com.drareno.system

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal class FileDownloadUseCaseImpl(
    private val context: Context
) : FileDownloadUseCase {

    private val client = OkHttpClient()

    override suspend fun invoke(url: String, deleteIfExists: Boolean): Flow<DownloadingState> = flow {
        val request = Request.Builder().url(url).build()
        // execute() blocks. It runs each time the flow is collected and comes before the
        // existing-file check.
        val response = client.newCall(request).execute()
        val source = Uri.parse(url)
        // For example, a URL ending in /files/report.pdf is saved as report.pdf in that directory.
        val path = "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path}/${source.lastPathSegment}"
        val file = File(path)

        // Reuse an already downloaded file unless asked to replace it
        if (file.exists() && !deleteIfExists) {
            response.close()
            emit(DownloadingState.Downloaded(file))
            return@flow
        } else if (file.exists()) {
            file.delete()
        }

        // A status outside 200–299 ends the flow with an IOException that describes the response.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Unexpected code $response")
        }

        val inputStream = response.body?.byteStream()
        // contentLength is -1 when the size is unknown, and in that case no Downloading states are
        // emitted.
        val total = response.body?.contentLength() ?: -1L
        // The bytes go to a part file that takes the final name only once complete, so an
        // interrupted download is never taken for a saved one.
        val part = File("$path.part")
        val outputStream = withContext(Dispatchers.IO) {
            FileOutputStream(part)
        }
        inputStream?.use { input ->
            outputStream.use { output ->
                val buffer = ByteArray(4096)

                var bytesRead: Int
                var progressBytes = 0L

                while (input.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                    progressBytes += bytesRead
                    if (total > 0) {
                        // Progress is the fraction read so far, so 1024 of 4096 bytes gives 0.25.
                        val progress = progressBytes.toFloat() / total
                        emit(DownloadingState.Downloading(progress))
                    }
                }
            }
        }

        // The finished part file takes the final name before it is reported as downloaded.
        part.renameTo(file)
        emit(DownloadingState.Downloaded(file))
    }
}
