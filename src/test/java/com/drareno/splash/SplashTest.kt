/*
 * Drives the app from launch through the splash hand-over to the main screen under three server
 * conditions: a server offering a newer version, a base URL pointing at a closed port, and a
 * shared-task link with and without its query. Each test launches MainActivity and waits up to a
 * minute for text on screen.
 */
package com.drareno.splash

import android.content.Intent
import android.net.Uri
import com.drareno.tasks.data.SharedTaskDto
import com.drareno.tasks.data.SharedTaskItemDto
import com.drareno.tasks.data.TasksApi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.BuildConfig
import ru.solvaro.sapp.MainActivity
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.shows
import ru.solvaro.sapp.waitFor
import java.net.ServerSocket

class SplashTest : AppTest() {
    /**
     * The version code is one above this build's, so a setup that reaches the server finds a newer
     * version to offer.
     */
    private val server = serve(BuildConfig.VERSION_CODE + 1, "2.0.12")

    private fun launch(link: String? = null): MainActivity {
        // With no link the activity starts without an intent.
        val intent = link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
        return start(intent).get()
    }

    /** The main screen reads the offer once, when built: the card shows only if setup returned before the hand-over. */
    @Test
    fun splashSetsUpAgainstTheServerBeforeHandingOver() {
        val activity = launch().waitFor("Main screen", 60_000)
        assertTrue(activity.shows("NEW VERSION"))
    }

    @Test
    fun unreachableServerStillHandsOverToTheMainScreenWithoutTheCard() {
        // A free port of this machine: nothing listens there.
        val port = ServerSocket(0).use { it.localPort }
        // Set before launch, so the base URL the test gives the app points at the closed port and
        // every request fails to connect.
        System.setProperty("sapp.base_url", "http://localhost:$port/")
        val activity = launch().waitFor("Main screen", 60_000)
        assertFalse(activity.shows("NEW VERSION"))
    }

    @Test
    fun deepLinkOpensTheSharedTaskOverTheMainScreen() {
        val task = SharedTaskDto(7, "Weekend groceries", listOf(SharedTaskItemDto(1, "Milk", "")))
        // The share goes through the app's own TasksApi, so the link has whatever form the server
        // hands back.
        val link = runBlocking { GlobalContext.get().get<TasksApi>().shareTask(task).result.link }

        val tagged = launch(link).waitFor("Weekend groceries", 60_000)
        assertTrue(tagged.shows("Main screen"))

        // Cutting the link at "?" drops its query; the main screen must still open, and after two
        // more seconds of idling the shared task must not appear.
        val untagged = launch(link.substringBefore("?")).waitFor("Main screen", 60_000)
        idle(2000)
        assertFalse(untagged.shows("Weekend groceries"))
    }
}
