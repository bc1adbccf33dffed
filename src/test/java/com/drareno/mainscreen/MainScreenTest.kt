/*
 * Starts the app with an update on offer and waits for the main screen. It then renders the
 * content view into a bitmap and counts distinct colours to check that the opening scrim has
 * faded. Last, it opens the task lists card, goes back, and opens the reminders card.
 */
package com.drareno.mainscreen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.BuildConfig
import ru.solvaro.sapp.click
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.waitFor

/**
 * Native graphics mode makes view.draw paint real pixels into the bitmap, which the colour count
 * below depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest : AppTest() {
    init {
        // Runs before each test starts the activity, with a version code one above the build's
        // own.
        serve(BuildConfig.VERSION_CODE + 1, "2.0.12")
    }

    @Test
    fun scrimFadesOutAndTheCardsOpenTheirScreens() {
        val activity = start().get()
        // The first start gets a long 60 s limit.
        activity.waitFor("Main screen", 60_000)
        // Two idle seconds give the scrim time to fade before the screen is drawn.
        idle(2000)
        // Under the opening scrim the screen is one flat background colour; once it fades, the texts show.
        val view = activity.findViewById<View>(android.R.id.content)!!
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // A flat scrim gives a single colour, while antialiased text gives many, so more than ten
        // distinct pixels means the texts are showing.
        assertTrue(pixels.distinct().size > 10)

        activity.click("TASK LISTS").waitFor("Task lists")
        // Returns to the main screen so the second card can be clicked.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(2000)
        activity.click("Reminders").waitFor("No reminders yet")
    }
}
