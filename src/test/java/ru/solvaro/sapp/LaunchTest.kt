package ru.solvaro.sapp

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import stubs.StubServer
import java.io.File

class LaunchTest : AppTest() {
    private val server = StubServer(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, File.createTempFile("app", ".apk")).start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun launchShowsSplashThenMainScreenWithItsWidgets() {
        System.setProperty("sapp.base_url", server.baseUrl)
        val activity = start().get()
        activity.waitFor("Main screen")

        val opened = ShadowLog.getLogsForTag("NAVIGATION").map { it.msg }
            .filter { it.endsWith("Opening -> created") }.map { it.substringBefore(" ->") }
        assertEquals(listOf("SplashScreen", "MainScreen"), opened.distinct())
        assertTrue(activity.shows("TASK LISTS"))
        assertTrue(activity.shows("Reminders"))
    }
}
