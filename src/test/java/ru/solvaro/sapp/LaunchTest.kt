/*
 * Launches the app against the stub server and checks, from NAVIGATION log lines ending "Opening
 * -> created", that the splash opens before the main screen and that the main screen's widgets
 * show.
 */
package ru.solvaro.sapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class LaunchTest : AppTest() {
    init {
        serve()
    }

    @Test
    fun launchShowsSplashThenMainScreenWithItsWidgets() {
        val activity = start().get()
        activity.waitFor("Main screen")

        // distinct keeps the first order seen, so a screen logged more than once counts once.
        val opened = ShadowLog.getLogsForTag("NAVIGATION").map { it.msg }
            .filter { it.endsWith("Opening -> created") }.map { it.substringBefore(" ->") }
        assertEquals(listOf("SplashScreen", "MainScreen"), opened.distinct())
        assertTrue(activity.shows("TASK LISTS"))
        assertTrue(activity.shows("Reminders"))
    }
}
