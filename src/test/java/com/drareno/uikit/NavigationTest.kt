/*
 * Tests the screen stack at two levels. NavigationTest works on the running app through its
 * router, its screens list and the events each probe screen records, so real transitions end on
 * their own and idle or settle waits for them. RoutingRulesTest builds a RoutingViewModel
 * directly, routes a Router object straight into it and ends each animation by calling
 * onAnimationFinished. That lets queueing, refusal and reset rules be stepped one transition at a
 * time.
 */
package com.drareno.uikit

import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.solvaro.sapp.AppTest
import ru.solvaro.sapp.idle
import ru.solvaro.sapp.shows

/** The navigation stack as the running app drives it: the activity's router, its view model and the screens' transitions. */
class NavigationTest : RunningAppTest() {
    /**
     * Name of the top screen if it is a Probe, otherwise null.
     */
    private fun top() = (screens.last() as? Probe)?.args?.name

    @Test
    fun pushOpensTheScreenOnTopAndSettlesAfterItsTransition() {
        val below = screens.size
        router.navigate(Args(Probe::class, "Probe A"))
        // navigate pushes at once: the opening event and the larger stack are there before any
        // idling.
        assertEquals(listOf("Probe A opening"), events)
        assertEquals(below + 1, screens.size)
        assertEquals("Probe A", top())
        idle(100)
        // After 100 ms the screen is still opening; settle lets the transition finish.
        assertEquals(ScreenState.Opening, screenState)
        settle()
        assertTrue(activity.shows("Probe A"))
    }

    @Test
    fun replaceClosesTheTopScreenAndOpensTheNewOneInItsPlace() {
        router.navigate(Args(Probe::class, "Probe A"))
        settle()
        val a = screens.last()
        val size = screens.size
        router.navigate(Args(Second::class, "Probe B"), RouterActon.Replace)
        // Replace records the old top's closing before the new screen's opening and cancels the
        // old screen's scope, leaving the stack the same size.
        assertEquals(listOf("Probe A opening", "Probe A closing", "Probe B opening"), events)
        assertFalse(a.screenScope.isActive)
        assertEquals(size, screens.size)
        settle()
        assertTrue(activity.shows("Probe B"))
        assertFalse(activity.shows("Probe A"))
    }

    @Test
    fun exitAndBackCloseTheTopScreenAndUncoverTheOneBelow() {
        val root = screens.size
        router.navigate(Args(Probe::class, "Probe A"))
        settle()
        router.navigate(Args(Second::class, "Probe B"))
        settle()
        events.clear()

        router.exit()
        idle(100)
        // While closing, B stays on top; it leaves the stack only when the transition ends, and A
        // then records that it was returned to.
        assertEquals(ScreenState.Closing, screenState)
        assertEquals("Probe B", top())
        settle()
        assertEquals("Probe A", top())
        assertEquals(listOf("Probe B closing", "Probe A returned"), events)
        assertFalse(activity.shows("Probe B"))

        // System back acts like exit, down to the screens that were there before the test.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertEquals(root, screens.size)
        assertFalse(activity.shows("Probe A"))
    }

    @Test
    fun exitOfTheOnlyScreenFinishesTheActivity() {
        router.setRoot(Args(Probe::class, "Probe A"))
        settle()
        router.exit()
        settle()
        // Exiting the last screen empties the stack and finishes the activity.
        assertTrue(screens.isEmpty() && activity.isFinishing)
    }

    @Test
    fun navigationAskedDuringATransitionRunsAfterIt() {
        router.navigate(Args(Probe::class, "Probe A"))
        // Asked while Probe A is still opening, so it has to wait.
        router.navigate(Args(Second::class, "Probe B"))
        idle(100)
        assertEquals("Probe A", top())
        assertEquals(listOf("Probe A opening"), events)
        // B is pushed once A's transition ends.
        until { top() == "Probe B" }
        assertEquals(ScreenState.Opening, screenState)
        settle()
        assertEquals(listOf("Probe A opening", "Probe B opening"), events)
        assertTrue(activity.shows("Probe B"))
    }
}

/** The stack's rules, on a view model whose animations end when the test says. */
class RoutingRulesTest : AppTest() {
    /**
     * The factory builds each screen by reflection from a constructor taking Args, so every screen
     * class used here needs one.
     */
    private val vm = RoutingViewModel { args, _, _ -> args.screen.java.getConstructor(Args::class.java).newInstance(args) }
    /**
     * Each Router call goes straight to the view model, so only the test's onAnimationFinished
     * calls end a transition.
     */
    private val router = object : Router {
        override fun navigate(args: ScreenArgs, action: RouterActon) = vm.performNavigation(this, args, action)
        override fun setRoot(args: ScreenArgs) = vm.setRoot(args, this)
        override fun exit(force: Boolean) = vm.startClosing(force)
        override fun updateArgs(args: ScreenArgs) = vm.updateArgs(args)
    }
    /**
     * Casts every screen, Second and Third included, to Probe.
     */
    private fun stack() = vm.state.value.screens.map { (it as Probe).args.name }
    private fun state() = vm.state.value.screenState

    /**
     * Leaves A below B, with B still opening.
     */
    private fun start() {
        events.clear()
        router.setRoot(Args(Probe::class, "A"))
        router.navigate(Args(Second::class, "B"))
    }

    @Test
    fun exitIsRefusedWhileTheTopScreenCannotExit() {
        start()
        // Ends B's opening so the stack is idle.
        vm.onAnimationFinished(ScreenState.Opening)
        val b = vm.state.value.screens.last() as Probe
        b.exitable = false
        // With exitable false the exit does nothing: no closing starts and B stays.
        router.exit()
        assertEquals(ScreenState.Idle, state())
        assertEquals(listOf("A", "B"), stack())
        b.exitable = true
        router.exit()
        assertEquals(ScreenState.Closing, state())
    }

    @Test
    fun queuedNavigationRunsInOrderOnePerFinishedAnimation() {
        start()
        router.navigate(Args(Second::class, "B again")) // the class opening on top: ignored
        router.navigate(Args(Third::class, "C"))
        router.navigate(Args(Third::class, "C again")) // the class queued last: dropped
        router.exit()
        router.navigate(Args(Probe::class, "D"), RouterActon.Replace)
        // Nothing queued has run while B is still opening.
        assertEquals(listOf("A", "B"), stack())

        vm.onAnimationFinished(ScreenState.Opening)
        assertEquals(listOf("A", "B", "C"), stack())
        assertEquals(ScreenState.Opening, state())
        vm.onAnimationFinished(ScreenState.Opening)
        // The queued exit starts closing C.
        assertEquals(ScreenState.Closing, state())
        vm.onAnimationFinished(ScreenState.Closing)
        // Closing C returns to B, and the queued Replace then closes B and opens D in the same
        // step, leaving A and D.
        assertEquals(listOf("A", "D"), stack())
        vm.onAnimationFinished(ScreenState.Opening)
        assertEquals(ScreenState.Idle, state())
        assertEquals(
            listOf("A opening", "B opening", "C opening", "C closing", "B returned", "B closing", "D opening"),
            events,
        )
    }

    @Test
    fun setRootClosesEveryScreenAndDropsQueuedNavigation() {
        start()
        router.navigate(Args(Third::class, "C"))
        router.setRoot(Args(Probe::class, "R"))
        // setRoot acts at once even mid-transition: every screen closes, R is the only one left
        // and the state is Idle.
        assertEquals(listOf("R"), stack())
        assertEquals(ScreenState.Idle, state())
        vm.onAnimationFinished(ScreenState.Opening)
        // The queued C was dropped, so finishing an animation brings nothing more.
        assertEquals(listOf("R"), stack())
        // A and B close in stack order, bottom first.
        assertEquals(listOf("A opening", "B opening", "A closing", "B closing", "R opening"), events)
    }
}
