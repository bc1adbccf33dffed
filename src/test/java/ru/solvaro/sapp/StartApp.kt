package ru.solvaro.sapp

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: runs the app under Robolectric against the stub server, as a user
 * launches it, and writes what the screen shows to target/screenshot.png once the splash has handed
 * over to the main screen. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp : AppTest() {
    @Test
    fun start() {
        val apk = File.createTempFile("update", ".apk").apply { deleteOnExit(); writeBytes(ByteArray(4096) { it.toByte() }) }
        serve(BuildConfig.VERSION_CODE + 1, "2.0.12", apk)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.waitFor(activity.getString(com.drareno.mainscreen.R.string.main_screen_title))
        idle(3000)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.texts()}; screenshot: target/screenshot.png")
    }
}
