/*
 * Hosts a stack of screens inside one Compose activity and routes navigation through a
 * RoutingViewModel that owns the stack and its transition state. The activity builds the view
 * model, hands the stack a Router that only forwards calls to it, and seeds the start screen when
 * the stack is empty. Composition reads the view model's state, draws every stacked screen with
 * the top one getting the live transition, and reports finished animations back. Background
 * notifications are drawn as a separate column layered over the screens.
 */
package com.drareno.uikit

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.drareno.uikit.controls.AlertScreen
import com.drareno.uikit.controls.AlertScreenArgs
import com.drareno.uikit.theme.AppTheme

/**
 * Subclasses supply startScreen and may override createScreen to map more argument types to
 * screens.
 */
abstract class RoutingActivity : ComponentActivity(), ScreenCreator {

    /**
     * The factory passes this activity into RoutingViewModel and rejects any other class;
     * viewModels keeps the instance across configuration changes and creates it lazily on first
     * access.
     */
    private val viewModel by viewModels<RoutingViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass == RoutingViewModel::class.java) {
                    return RoutingViewModel(this@RoutingActivity) as T
                }
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

    /**
     * Pushed with Add only when the view model's stack is empty.
     */
    abstract val startScreen: ScreenArgs

    /**
     * Every call is forwarded to the view model; navigate and setRoot also hand over this router
     * instance.
     */
    protected val router: Router = object : Router {
        override fun navigate(args: ScreenArgs, action: RouterActon) {
            viewModel.performNavigation(this, args, action)
        }

        override fun updateArgs(args: ScreenArgs) {
            viewModel.updateArgs(args)
        }

        override fun exit(force: Boolean) {
            viewModel.startClosing(force)
        }

        override fun setRoot(args: ScreenArgs) {
            viewModel.setRoot(args, this)
        }
    }

    override fun createScreen(
        args: ScreenArgs,
        router: Router,
        dispatcher: BackgroundTaskDispatcher
    ): Screen? {
        // Only AlertScreenArgs are known here; any other arguments yield null unless a subclass
        // handles them.
        return when(args) {
            is AlertScreenArgs -> AlertScreen(args)
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars; false for both appearance flags requests light bar
        // icons suited to dark backgrounds.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightNavigationBars = false
        controller.isAppearanceLightStatusBars = false
        // A recreated activity reuses the retained view model, so its stack is kept instead of
        // getting a second start screen.
        if (viewModel.state.value.screens.isEmpty()) {
            router.navigate(startScreen, RouterActon.Add)
        }
        setContent {
            AppTheme {
                Box(modifier = Modifier.fillMaxSize()) {
                    CompositionLocalProvider(LocalRouter provides router) {
                        val state by viewModel.state.collectAsState()
                        // With a single screen the handler is disabled and the system's default
                        // back behaviour applies.
                        val canGoBack = state.screens.size > 1
                        BackHandler(canGoBack) {
                            // Back presses are ignored while a transition is running.
                            if (state.screenState == ScreenState.Idle) {
                                router.exit()
                            }
                        }
                        // The start screen is added above before setContent; once the root
                        // screen has exited the stack is empty and the activity finishes.
                        val focusScreen = state.screens.lastOrNull() ?: return@CompositionLocalProvider finish()
                        // A new transition is built whenever the screen state or top screen
                        // changes; its callback reports the state it was created for, e.g. a
                        // transition made in state A still reports A.
                        val transition = remember(state.screenState.ordinal, focusScreen) {
                            AnimatedTransition(focusScreen, state.screenState) {
                                viewModel.onAnimationFinished(state.screenState)
                            }
                        }
                        // Screens are composed in stack order, so later ones draw on top within
                        // the Box; only the top screen gets the keyed transition.
                        for (screen in state.screens) {
                            val localTransition = if (focusScreen == screen) {
                                transition
                            } else {
                                AnimatedTransition.inBackground(screen)
                            }
                            CompositionLocalProvider(LocalTransition provides localTransition) {
                                screen.View()
                            }
                            // Runs after each successful composition: if the screen's view did not
                            // consume its transition, it is completed here so it does not stay
                            // pending.
                            SideEffect {
                                if (!localTransition.isConsumed()) {
                                    localTransition.waitingForCompletion().complete()
                                }
                            }
                        }
                    }
                    // Composed after the screen stack, so notifications sit above all screens,
                    // stacked from the bottom inside the system bar insets.
                    Column(
                        modifier = Modifier.fillMaxSize().systemBarsPadding(),
                        verticalArrangement = Arrangement.Bottom,
                        horizontalAlignment = Alignment.Start
                    ) {
                        for (notification in viewModel.backgroundNotification) {
                            // Fades between fully visible and invisible as isShown changes; alpha
                            // does not affect layout, so a hidden notification still takes up its
                            // space in the column.
                            val alpha by animateFloatAsState(if (notification.isShown.value) 1f else 0f)
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .alpha(alpha)
                                    .padding(horizontal = 16.dp, vertical = 2.dp)
                                    .shadow(
                                        elevation = 4.dp,
                                        shape = RoundedCornerShape(16.dp)
                                    )
                                    .background(
                                        MaterialTheme.colorScheme.tertiaryContainer,
                                        RoundedCornerShape(16.dp)
                                    )
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                            ) {
                                // The message is shown in bold in the tertiary container's content
                                // colour.
                                Text(
                                    text = notification.message,
                                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
