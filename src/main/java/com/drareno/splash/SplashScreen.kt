/*
 * Shows the splash animation while analytics is set up for the tasks app, then hands off to the
 * main screen. onOpening runs the setup in screenScope and sets isReady when it finishes; View
 * passes that flag to SplashContent, whose onEndAnim callback calls openMainScreen.
 */
package com.drareno.splash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.drareno.analytics_api.AnalyticsActions
import com.drareno.analytics_api.AppType
import com.drareno.mainscreen_api.MainScreenActions
import com.drareno.tasks_api.TasksDeepLinkActions
import com.drareno.uikit.RouterActon
import com.drareno.uikit.Screen
import com.drareno.uikit.theme.StatusBarColor

import kotlinx.coroutines.launch

internal class SplashScreen(
    private val mainScreenActions: MainScreenActions,
    private val analyticsActions: AnalyticsActions,
    private val tasksDeepLinkActions: TasksDeepLinkActions,
    private val args: SplashScreenArgs,
) : Screen() {

    /**
     * Compose state, so the write from the coroutine recomposes View with the new flag.
     */
    private var isReady by mutableStateOf(value = false)

    @Composable
    override fun View() {
        StatusBarColor(lightStatusBar = false, false)
        SplashContent(isReady = isReady, onEndAnim = { openMainScreen() })
    }

    override fun onOpening() {
        screenScope.launch {
            analyticsActions.setup(app = AppType.TASKS)
            isReady = true
        }
    }

    private fun openMainScreen() {
        router.navigate(args = mainScreenActions.openArgs(), action = RouterActon.Replace)

        // A tag query parameter on the launch URI, for example ?tag=work, also opens that tag's
        // task deep-link screen after the main screen.
        if (args.uri?.getQueryParameter("tag") != null) {
            val tag = checkNotNull(args.uri.getQueryParameter("tag"))

            router.navigate(args = tasksDeepLinkActions.argsByTaskTag(tag = tag))
        }
    }
}
