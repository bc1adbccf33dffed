/*
 * Drives the kit's screen templates, dialogs and controls through the running app's router, and
 * reads the results from the activity's semantics tree. Each test opens a probe screen, often a
 * Probe whose content lambda hosts the control under test. It then advances the paused looper
 * clock with idle, settle or until, and asserts on the view model's stack, its ScreenState and the
 * shared events log. Frames come only as that clock advances, so states in the middle of a
 * transition, Opening and Closing, can be read as well as settled ones.
 */
package com.drareno.uikit

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import com.drareno.uikit.controls.CollapsableHeader
import com.drareno.uikit.controls.EditField
import com.drareno.uikit.controls.HeaderBehaviour
import com.drareno.uikit.controls.Showcase
import com.drareno.uikit.controls.TypingText
import com.drareno.uikit.controls.question
import com.drareno.uikit.transformers.AmountWithCurrencyVisualTransformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.solvaro.sapp.click
import ru.solvaro.sapp.composeRoots
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.label
import ru.solvaro.sapp.laidOut
import ru.solvaro.sapp.nodes
import ru.solvaro.sapp.shows
import ru.solvaro.sapp.texts
import ru.solvaro.sapp.type
import ru.solvaro.sapp.waitFor
import kotlin.reflect.KClass

/** The kit's screen templates, dialogs and controls, opened through the running app's router. */
class ScreensTest : RunningAppTest() {
    /**
     * Checks one round trip: 100 ms after navigate the state is Opening, and once settled the
     * stack is one deeper with both texts showing. After exit the state is Closing, and once
     * settled the stack is back to its root size with the name gone. alsoShown defaults to name,
     * so only one text is checked unless a second is given.
     */
    private fun opensThenCloses(screen: KClass<out Screen>, name: String, alsoShown: String = name) {
        val root = screens.size
        router.navigate(Args(screen, name))
        idle(100)
        assertEquals(ScreenState.Opening, screenState)
        settle()
        assertEquals(root + 1, screens.size)
        assertTrue(activity.shows(name) && activity.shows(alsoShown))
        router.exit()
        idle(100)
        assertEquals(ScreenState.Closing, screenState)
        settle()
        assertEquals(root, screens.size)
        assertFalse(activity.shows(name))
    }

    @Test
    fun animatedScreenOpensAndClosesWithItsAnimation() = opensThenCloses(Animated::class, "Animated probe")

    @Test
    fun overlapTopDialogOpensAndClosesWithItsAnimation() =
        opensThenCloses(TopDialog::class, "Top probe", "Top probe controls")

    @Test
    fun bottomSheetOpensAndClosesWithItsAnimation() = opensThenCloses(Sheet::class, "Sheet probe")

    /**
     * Each answer gets a fresh dialog, and the dialog must leave the stack either way. events
     * shows that "Ok" runs onConfirm and "Отмена" runs onClose.
     */
    @Test
    fun questionRunsTheChosenCallbackThenCloses() {
        val root = screens.size
        fun ask(button: String) {
            router.question("Really delete?", onConfirm = { events += "confirmed" }, onClose = { events += "cancelled" })
            settle()
            activity.waitFor("Really delete?").click(button)
            settle()
            assertEquals(root, screens.size)
            assertFalse(activity.shows("Really delete?"))
        }
        ask("Ok")
        assertEquals(listOf("confirmed"), events)
        ask("Отмена")
        assertEquals(listOf("confirmed", "cancelled"), events)
    }

    @Test
    fun alertIsDismissedByATapOutsideItsPanelOnly() {
        router.question("Really delete?", onConfirm = {}, onDismiss = { events += "dismissed" })
        settle()
        // The panel's bounds are taken from the last node in the tree walk whose label holds the
        // message.
        val panel = activity.waitFor("Really delete?").nodes().last { "Really delete?" in it.label() }.boundsInRoot
        fun tap(x: Float, y: Float) {
            // A down and an up go straight to the first Compose root at the same point and time,
            // and the looper then idles so a dismissal can run.
            val view = activity.window.decorView.composeRoots().first() as View
            val time = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                MotionEvent.obtain(time, time, it, x, y, 0).also(view::dispatchTouchEvent).recycle()
            }
            idle()
        }
        // Above the message, clear of the panel's rounded corner; then left of the panel.
        tap(panel.center.x, panel.top + 20)
        assertEquals(emptyList<String>(), events)
        tap(5f, panel.top + 20)
        assertEquals(listOf("dismissed"), events)
    }

    @Test
    fun backgroundNotificationShowsThenHidesWhileNoNewerOneShows() {
        // The second notification is posted about 1.5 s after the first (100 + 1400 ms), so the
        // checks fall at 3.2 s and 4.7 s. At 3.2 s a hidden notification's text still shows,
        // because the list is kept until both are hidden.
        vm.dispatch { postNotification("Saved one") }
        idle(100)
        assertTrue(activity.shows("Saved one") && vm.backgroundNotification.single().isShown.value)
        idle(1400)
        vm.dispatch { postNotification("Saved two") }
        idle(1700) // 3.2 s: the first one is hidden, the list is kept while the second shows
        assertEquals(listOf(false, true), vm.backgroundNotification.map { it.isShown.value }.reversed())
        assertTrue(activity.shows("Saved one") && activity.shows("Saved two"))
        idle(1500) // 4.7 s: both hidden, the list is cleared
        assertTrue(vm.backgroundNotification.isEmpty())
        assertFalse(activity.shows("Saved"))
    }

    @Test
    fun mviScreenRunsReducerAndMiddlewareOnlyWhileOpen() {
        // "add:2" reduces 0 to 2. "load" leaves the state as it is and emits "fetch", which the
        // middleware answers with "add:5", giving 7. After exit and settle, an "add:1" sent to the
        // closed screen leaves the state at 7.
        router.navigate(Args(Counter::class, "counter"))
        settle()
        val counter = screens.last() as Counter
        counter("add:2")
        counter("load")
        idle()
        assertEquals(7, counter.state.value)
        assertTrue(activity.shows("count 7"))
        router.exit()
        settle()
        counter("add:1")
        idle()
        assertEquals(7, counter.state.value)
    }

    @Test
    fun typingTextTypesEachTextInTurnAndStopsWithoutLoop() {
        // lines is snapshot state read inside the content lambda, so assigning it later recomposes
        // the first TypingText with a new list.
        var lines by mutableStateOf(listOf("Hi", "Yo"))
        router.navigate(Args(Probe::class, "Probe T") {
            Column {
                TypingText(lines, delayMillis = 50)
                TypingText(listOf("Stay", "Gone"), delayMillis = 50, loop = false)
            }
        })
        val seen = mutableSetOf<String>()
        // Typed texts come and go, so every label is collected at each idle step, and the wait
        // ends once "Yo", the second text, has shown. The non-looping TypingText must still show
        // "Stay" and must never have begun typing "Gone".
        until { seen += activity.texts(); "Yo" in seen }
        assertTrue(seen.containsAll(listOf("Hi", "Stay")))
        assertTrue("Stay" in activity.texts() && seen.none { it.startsWith("G") })
        // A shorter list given while its second text shows starts again from its first.
        lines = listOf("Bye")
        until { "Bye" in activity.texts() }
    }

    @Test
    fun showcaseShowsTheItemsItIsGivenNow() {
        // items is snapshot state, so replacing the list must swap the shown items without
        // navigating again.
        var items by mutableStateOf(listOf("One", "Two", "Three"))
        router.navigate(Args(Probe::class, "Probe S") {
            Showcase(items, visibleCount = 2, pageWidth = 100.dp, pageHeight = 50.dp, frontColor = Color.White, backColor = Color.Gray) { Text(it) }
        })
        settle()
        assertTrue(activity.shows("One"))
        items = listOf("Four", "Five", "Six")
        idle()
        assertTrue(activity.shows("Four") && !activity.shows("One"))
    }

    @Test
    fun editFieldTypesItsPlaceholderAndShowsTheAmountGrouped() {
        router.navigate(Args(Probe::class, "Probe E") {
            // Each edit passes through filter before it is stored, and the visual transformation
            // formats what is drawn. Typing "1234.5x" must show "1 234,5 ₽", without the x,
            // grouped, with a comma as decimal mark. The placeholder must be gone once the value
            // is non-empty.
            var value by remember { mutableStateOf("") }
            val amount = remember { AmountWithCurrencyVisualTransformation("₽") }
            EditField(value = value, onValueChange = { value = AmountWithCurrencyVisualTransformation.filter(it) },
                placeholder = "Amount", visualTransformation = amount)
        })
        until { activity.shows("Amount") }
        activity.type("Amount", "1234.5x")
        assertTrue(activity.shows("1 234,5 ₽"))
        assertFalse(activity.shows("Amount"))
    }

    @Test
    fun collapsableHeaderCollapsesOnScrollAndExpandsBack() {
        router.navigate(Args(Probe::class, "Probe H") {
            CollapsableHeader(HeaderBehaviour.Scroll, modifier = Modifier.fillMaxSize(), onCollapsed = { events += "collapsed $it" },
                header = { Text("Header", Modifier.height(100.dp)) }) {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) { repeat(60) { Text("row $it") } }
            }
        })
        settle()
        fun header() = activity.nodes().first { it.label() == "Header" }
        fun headerTop(): Float {
            // Pending layout is run first, because Robolectric never runs the draw pass that would
            // place a header that has only moved.
            activity.laidOut()
            return header().positionInRoot.y
        }
        fun scroll(by: Float) {
            // The last node with a ScrollBy action is taken as the scrolling column. After the
            // scroll, 1.5 s of looper time pass before positions are read.
            activity.nodes().last { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
                .config[SemanticsActions.ScrollBy].action!!.invoke(0f, by)
            idle(1500)
        }
        val height = header().size.height.toFloat()
        assertEquals(0f, headerTop())
        // Three header heights of scroll move the header up by exactly its height, within 1 px.
        // Twenty heights back brings it to 0. onCollapsed reports false at the start, true when
        // collapsed and false again.
        scroll(3 * height)
        assertEquals(-height, headerTop(), 1f)
        scroll(-20 * height)
        assertEquals(0f, headerTop())
        assertEquals(listOf("collapsed false", "collapsed true", "collapsed false"), events.filter { it.startsWith("collapsed") })
    }
}
