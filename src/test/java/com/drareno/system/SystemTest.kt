/*
 * Checks the system services the app's modules provide, each resolved from the running Koin
 * container: the delete-question text, the clipboard, and above all the file download use case.
 * That use case's flow of states is collected against a local server serving a temp APK. Downloads
 * are checked for progress order, byte-exact results, reuse of a saved file, failure on missing or
 * truncated responses, and idle connections afterwards.
 */
package com.drareno.system

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import ru.solvaro.sapp.AppTest
import java.io.File
import java.io.IOException

class SystemTest : AppTest() {
    /**
     * 20,000 bytes whose values cycle through every byte value, so a truncated or shifted copy
     * cannot compare equal.
     */
    private val apk = File.createTempFile("file", ".apk").apply { deleteOnExit(); writeBytes(ByteArray(20_000) { it.toByte() }) }
    private val server = serve(0, "", apk)
    private val url = "${server.baseUrl}files/${apk.name}"

    private inline fun <reified T : Any> service() = GlobalContext.get().get<T>()

    /**
     * toList collects every emitted state; a failure inside the flow is rethrown here, which is
     * what the assertThrows calls catch.
     */
    private fun download(url: String, deleteIfExists: Boolean = false) =
        runBlocking { service<FileDownloadUseCase>()(url, deleteIfExists).toList() }

    @Test
    fun systemServicesWorkFromTheAppsModules() {
        assertEquals("Delete \"Milk\"?", service<ResourceProvider>().deleteQuestionOf("Milk"))

        val clipboard = service<ClipboardController>()
        assertEquals("", clipboard.getText())
        clipboard.setText("copied")
        assertEquals("copied", clipboard.getText())

        val states = download(url)
        // Every state but the last must be Downloading, or the cast fails.
        val progress = states.dropLast(1).map { (it as DownloadingState.Downloading).progress }
        assertTrue(progress.size > 1 && progress == progress.sorted() && progress.last() == 1f)
        assertArrayEquals(apk.readBytes(), (states.last() as DownloadingState.Downloaded).file.readBytes())
    }

    @Test
    fun downloadReusesTheSavedFileUnlessToldToReplaceIt() {
        val old = apk.readBytes()
        download(url)
        apk.writeBytes(ByteArray(10) { 7 })

        // After the source changed, single() passes only if no Downloading state came first: the
        // saved file is returned with its old bytes.
        val reused = download(url).single() as DownloadingState.Downloaded
        assertArrayEquals(old, reused.file.readBytes())
        val replaced = download(url, deleteIfExists = true).last() as DownloadingState.Downloaded
        assertArrayEquals(apk.readBytes(), replaced.file.readBytes())

        // A file the server lacks must fail with IOException instead of ending in a state.
        assertThrows(IOException::class.java) { download("${server.baseUrl}files/missing.apk") }
        // Neither the reuse nor the failed request keeps its connection from going back idle.
        val client = FileDownloadUseCaseImpl::class.java.getDeclaredField("client").apply { isAccessible = true }.get(service<FileDownloadUseCase>()) as OkHttpClient
        assertEquals(client.connectionPool.connectionCount(), client.connectionPool.idleConnectionCount())
    }

    @Test
    fun anInterruptedDownloadIsNotTakenForASavedFile() {
        // A server that breaks off halfway through the file.
        val broken = localServer { exchange ->
            exchange.sendResponseHeaders(200, apk.length())
            // The headers promise the full length, but only the first 10,000 bytes are sent before
            // the exchange closes.
            exchange.responseBody.write(apk.readBytes(), 0, 10_000)
            exchange.close()
        }
        assertThrows(IOException::class.java) { download("http://localhost:${broken.address.port}/files/${apk.name}") }
        // A normal download afterwards must yield the whole file, so the cut-off copy was not kept
        // as a saved one.
        assertArrayEquals(apk.readBytes(), (download(url).last() as DownloadingState.Downloaded).file.readBytes())
    }
}
