package com.drareno.uikit

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import com.drareno.uikit.controls.AnimatedScreen
import com.drareno.uikit.controls.BottomSheetDialog
import com.drareno.uikit.controls.OverlapTopDialogScreen
import com.drareno.uikit.mvi.MVIScreen
import org.junit.After
import org.junit.Before
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.MainActivity
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.waitFor
import kotlin.reflect.KClass

/** What the probe screens went through, in order. */
val events = mutableListOf<String>()

class Args(override val screen: KClass<out Screen>, val name: String, val content: @Composable () -> Unit = {}) : ScreenArgs

/** A screen that logs its lifecycle and takes 300 ms of frames to open and to close. */
open class Probe(val args: Args) : Screen() {
    var exitable = true
    override fun canExit() = exitable
    override fun onOpening() { events += "${args.name} opening" }
    override fun onClosing() { events += "${args.name} closing" }
    override fun onUserReturned() { events += "${args.name} returned" }

    @Composable
    override fun View() {
        Text(args.name)
        args.content()
        val progress = remember { Animatable(0f) }
        LocalTransition.current.Handle({ progress.animateTo(1f, tween(300)) }, { progress.animateTo(0f, tween(300)) })
    }
}

class Second(args: Args) : Probe(args)
class Third(args: Args) : Probe(args)

class Animated(val args: Args) : AnimatedScreen() {
    @Composable
    override fun Screen() = Text(args.name)
}

class TopDialog(val args: Args) : OverlapTopDialogScreen() {
    @Composable
    override fun Content(scope: ColumnScope) = Text(args.name)

    @Composable
    override fun Controls(scope: BoxScope) = Text("${args.name} controls")
}

class Sheet(val args: Args) : BottomSheetDialog() {
    @Composable
    override fun Body(scope: ColumnScope) = Text(args.name)
}

/** Counts: "add:N" adds N; "load" asks the middleware, which answers "add:5". */
class Counter(val args: Args) : MVIScreen<Int, String, String>(
    0,
    { state, action -> if (action == "load") state to "fetch" else state + action.substringAfter(':').toInt() to null },
    { effect -> if (effect == "fetch") "add:5" else null },
) {
    @Composable
    override fun View() = Text("count ${state.collectAsState().value}")
}

/** Runs the app to its main screen, with the probe screens known to its Koin. */
abstract class RunningAppTest : AppTest() {
    init {
        serve()
    }

    private lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity
    lateinit var vm: RoutingViewModel
    lateinit var router: Router
    val screens get() = vm.state.value.screens
    val screenState get() = vm.state.value.screenState

    @Before
    fun launch() {
        events.clear()
        // Frames come when the looper clock reaches them, not at once with the clock pushed on:
        // transitions take their time and the typing cursor's endless blink ends each idle().
        ShadowChoreographer.reset()
        ShadowChoreographer.setPaused(true)
        controller = start()
        activity = controller.get()
        activity.waitFor("Main screen")
        vm = ViewModelProvider(activity)[RoutingViewModel::class.java]
        settle()
        router = screens.last().router
        loadKoinModules(module {
            factory { (a: Args) -> Probe(a) }
            factory { (a: Args) -> Second(a) }
            factory { (a: Args) -> Animated(a) }
            factory { (a: Args) -> TopDialog(a) }
            factory { (a: Args) -> Sheet(a) }
            factory { (a: Args) -> Counter(a) }
        })
    }

    @After
    fun close() {
        ShadowChoreographer.setPaused(false)
    }

    /** Idles until [done], up to 20 s of looper time. */
    fun until(done: () -> Boolean) {
        var waited = 0
        while (!done()) {
            check(waited++ < 100) { "timed out; stack ${screens.map { it::class.simpleName }}, $screenState, events $events" }
            idle(200)
        }
    }

    fun settle() {
        until { screenState == ScreenState.Idle }
        idle(100)
    }
}
