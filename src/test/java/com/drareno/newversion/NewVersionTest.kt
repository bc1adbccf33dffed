/*
 * Checks that a newer version is downloaded and passed to a package installer. The test serves a
 * temporary APK as the update, opens the new-version screen, and taps the download button. It then
 * polls the shadow application for a started activity and checks the view intent's action, MIME
 * type and content URI. It also checks that the saved file matches the served bytes and that the
 * button returns.
 */
package com.drareno.newversion

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.BuildConfig
import ru.solvaro.sapp.SuperApp
import ru.solvaro.sapp.click
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.texts
import ru.solvaro.sapp.waitFor
import java.io.File

class NewVersionTest : AppTest() {
    /**
     * Each byte is its index truncated to a byte, so 0..255 repeats. That makes a truncated or
     * shuffled copy fail the byte comparison. The file is removed when the JVM exits.
     */
    private val apk = File.createTempFile("update", ".apk").apply { deleteOnExit(); writeBytes(ByteArray(50_000) { it.toByte() }) }
    init {
        // Offers version 2.0.12, one code above the build's own, with the APK as its file.
        serve(BuildConfig.VERSION_CODE + 1, "2.0.12", apk)
    }

    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        val activity = start().get().waitFor("Main screen", 60_000)
        // The screen lists both the installed and the offered version names.
        activity.click("NEW VERSION").waitFor("Current version: 2.0.11").waitFor("Available version: 2.0.12")
        activity.click("Download APK")

        val context = ApplicationProvider.getApplicationContext<SuperApp>()
        var started: Intent? = null
        // Polls up to 50 times with 200 ms idles, about 10 s in all, and stops at the first
        // activity start.
        repeat(50) { if (started == null) { idle(200); started = shadowOf(context).nextStartedActivity } }
        // On failure, the message lists the texts on screen to show where the flow stopped.
        val intent = checkNotNull(started) { "no installer started; on screen: ${activity.texts()}" }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer gets a content URI from the app's file provider under its downloads path,
        // not a file path.
        assertEquals("content://ru.solvaro.sapp.fileprovider/downloads/${apk.name}", intent.data.toString())
        // The download lands in the app's external Download files directory under the same name as
        // the served file.
        val saved = File(context.getExternalFilesDir("Download"), apk.name)
        assertArrayEquals(apk.readBytes(), saved.readBytes())
        // The button comes back once the download has ended.
        activity.waitFor("Download APK")
    }
}
