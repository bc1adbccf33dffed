/*
 * Keeps a stack of Screen objects in a StateFlow along with a transition phase, and changes the
 * stack directly only while the phase is Idle. Push and replace set the phase to Opening. Closing
 * has two steps: startClosing only sets Closing, and the pop happens when the UI calls
 * onAnimationFinished. Requests that arrive during an animation or a stack change go into
 * postponedActions and are replayed one per finished animation. The same object also runs
 * background blocks with itself as the scope and shows timed notifications.
 */
package com.drareno.uikit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RoutingViewModel(private val screenCreator: ScreenCreator) : ViewModel(),
    BackgroundTaskDispatcher, BackgroundTaskScope {
    /**
     * screens runs from bottom to top, so the last entry is the visible screen.
     */
    data class State(
        val screens: List<Screen> = listOf(),
        val screenState: ScreenState = ScreenState.Idle,
    )

    private val _state = MutableStateFlow(State())

    val state: StateFlow<State> = _state

    private val currentState: State get() = _state.value

    /**
     * Always reassigned as a whole list, so Compose readers see each change.
     */
    var backgroundNotification by mutableStateOf<List<BackgroundNotification>>(emptyList())

    /**
     * True while a stack change runs inside blocking, so navigation requested from a screen's
     * setArgs or onOpening is queued instead of nesting.
     */
    private var isInAction = false

    private fun pushScreen(router: Router, screen: Screen, args: ScreenArgs) {
        // Router, scope and args are set and onOpening runs before the screen joins the list, so
        // observers of state only see it fully set up.
        blocking {
            screen.router = router
            screen.createScope(args)
            screen.setArgs(args)

            screen.onOpening()
            _state.update {
                it.copy(
                    screens = it.screens + screen,
                    screenState = ScreenState.Opening
                )
            }
        }
    }

    private fun replaceScreen(router: Router, screen: Screen, args: ScreenArgs) {
        blocking {
            // An empty stack has nothing to replace, so the call changes nothing.
            if (currentState.screens.isEmpty()) {
                return@blocking
            }

            val oldScreen = currentState.screens.last()
            oldScreen.onClosing()
            oldScreen.screenScope.cancel()

            screen.router = router
            screen.createScope(args)
            screen.setArgs(args)
            screen.onOpening()
            _state.update {
                it.copy(
                    screens = it.screens.dropLast(1) + screen,
                    screenState = ScreenState.Opening
                )
            }
        }
    }

    private fun popScreen() {
        blocking {
            // Needs a non-empty stack, since last() throws otherwise; startClosing checks this
            // before a Closing phase can start.
            val currentScreen = currentState.screens.last()
            currentScreen.onClosing()
            currentScreen.screenScope.cancel()
            val remainingScreens = state.value.screens.dropLast(1)
            val lastScreen = remainingScreens.lastOrNull()
            lastScreen?.onUserReturned()
            _state.update {
                it.copy(
                    screens = remainingScreens,
                    screenState = ScreenState.Idle
                )
            }
        }
    }

    fun updateArgs(args: ScreenArgs) {
        // Matches by exact runtime class and takes the lowest such screen in the stack; with no
        // match, nothing changes.
        val screen = currentState.screens.firstOrNull {
            it::class.java == args.screen.java
        }
        screen?.setArgs(args)
    }

    private fun Screen.createScope(args: ScreenArgs) {
        val errorHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        // SupervisorJob keeps one failed child from cancelling the others, and the handler only
        // prints uncaught errors.
        screenScope = CoroutineScope(
            SupervisorJob() + CoroutineName(args.screen.simpleName ?: "") + Dispatchers.Main.immediate + errorHandler
        )
    }

    /**
     * The UI calls this when a transition ends; other phases are ignored. Each call replays at
     * most one queued request.
     */
    fun onAnimationFinished(screenState: ScreenState) {
        if (screenState == ScreenState.Closing) {
            popScreen()
            processPostponedNavigation()
        } else if (screenState == ScreenState.Opening) {
            _state.update { it.copy(screenState = ScreenState.Idle) }
            processPostponedNavigation()
        }

    }

    /**
     * force only skips the already-Closing check. Example: back is pressed during Opening, so Exit
     * is queued and reruns startClosing(false) once the opening animation ends.
     */
    fun startClosing(force: Boolean) {
        if (currentState.screenState == ScreenState.Closing && !force) {
            return
        }
        if (currentState.screens.any().not()) {
            return
        }

        // A top screen that refuses to exit stops the close, also when the request is replayed
        // from the queue.
        if (currentState.screens.lastOrNull()?.canExit() == false) {
            return
        }

        if (currentState.screenState != ScreenState.Idle) {
            postponedActions.add(PostponedNavigation.Exit)
        } else {
            _state.update {
                it.copy(screenState = ScreenState.Closing)
            }
        }
    }


    private var postponedActions = mutableListOf<PostponedNavigation>()
    /**
     * First in, first out: only the head is removed, so several queued requests drain over
     * successive animation ends.
     */
    private fun processPostponedNavigation() {
        if (postponedActions.isEmpty()) {
            return
        }
        val next = postponedActions.removeAt(0)
        when (next) {
            PostponedNavigation.Exit -> startClosing(force = false)
            is PostponedNavigation.Navigate -> performNavigation(
                next.router,
                next.args,
                next.action
            )
        }
    }

    fun performNavigation(router: Router, args: ScreenArgs, action: RouterActon) {
        val newScreen = args.screen
        val lastPostponedAction = postponedActions.lastOrNull() as? PostponedNavigation.Navigate
        val lastNavigationScreen =
            lastPostponedAction?.args?.screen


        // Drops a request for the same screen class as the newest queued navigation, so repeated
        // taps queue one entry.
        if (newScreen == lastNavigationScreen) {
            return
        }

        // While a transition runs, a request for the class already on top is dropped.
        if (currentState.screenState != ScreenState.Idle &&
            currentState.screens.last().javaClass == args.screen.java
        ) {
            return
        }

        // Example: navigation called from a new screen's onOpening sees Idle but isInAction true,
        // so it is queued and runs after Opening finishes.
        if (currentState.screenState == ScreenState.Idle && !isInAction) {
            when (action) {
                RouterActon.Add -> pushScreen(router, createScreen(args, router), args)
                RouterActon.Replace -> replaceScreen(router, createScreen(args, router), args)
            }
        } else {
            postponedActions.add(PostponedNavigation.Navigate(args, router, action))
        }
    }

    private fun blocking(block: () -> Unit) {
        isInAction = true
        block()
        isInAction = false
    }

    private fun createScreen(args: ScreenArgs, router: Router): Screen {
        // A null from the creator becomes an IllegalStateException.
        return screenCreator.createScreen(args, router, this)
            ?: error("Can't create screen ${args.screen.simpleName}, make sure you provided ScreenCreator")
    }

    /**
     * Closes and cancels every screen, drops queued requests and installs the root already Idle,
     * with no opening phase.
     */
    fun setRoot(args: ScreenArgs, router: Router) {
        currentState.screens.forEach {
            it.onClosing()
            it.screenScope.cancel()
        }
        postponedActions.clear()
        val rootScreen = createScreen(args, router)
        rootScreen.router = router
        rootScreen.createScope(args)
        rootScreen.setArgs(args)
        rootScreen.onOpening()
        _state.update {
            it.copy(screens = listOf(rootScreen), screenState = ScreenState.Idle)
        }
    }

    override fun dispatch(block: BackgroundTaskScope.() -> Unit) {
        // Runs the block at once on the calling thread, with this view model as its scope.
        block(this)
    }

    /**
     * Built anew on each read. Coroutines launched here end with viewModelScope, and uncaught
     * errors are only printed.
     */
    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext + CoroutineExceptionHandler { ctx, throwable ->
            throwable.printStackTrace()
        }

    /**
     * Newest first. Each entry appears with isShown false, turns true after 10 ms, and turns false
     * 2000 ms later. After 1000 ms more, the list is cleared unless some entry is still shown.
     * Example: posts at 0 and 1500 ms. The check at ~3010 ms sees the second entry shown and keeps
     * the list. The check at ~4510 ms clears both.
     */
    override fun postNotification(message: String, actions: List<NotificationAction>) {
        val notification = BackgroundNotification(message, actions)
        backgroundNotification = listOf(notification) + backgroundNotification
        viewModelScope.launch {
            delay(10)
            notification.isShown.value = true
            delay(2000)
            notification.isShown.value = false
            delay(1000)
            if (backgroundNotification.any { it.isShown.value }) return@launch
            backgroundNotification = emptyList()
        }
    }

}
