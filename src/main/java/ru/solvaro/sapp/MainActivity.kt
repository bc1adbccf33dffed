package ru.solvaro.sapp

import com.drareno.splash_api.SplashScreenActions
import com.drareno.uikit.BackgroundTaskDispatcher
import com.drareno.uikit.Router
import com.drareno.uikit.RoutingActivity
import com.drareno.uikit.Screen
import com.drareno.uikit.ScreenArgs
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.parametersOf

/**
 * Starts with the splash for the launching intent's data; every other screen comes from Koin,
 * which builds it for its args' screen class.
 */
class MainActivity : RoutingActivity() {

    override val startScreen: ScreenArgs by lazy { get<SplashScreenActions>().openArgs(intent.data) }

    override fun createScreen(
        args: ScreenArgs,
        router: Router,
        dispatcher: BackgroundTaskDispatcher
    ): Screen? = super.createScreen(args, router, dispatcher)
        ?: getKoin().get(clazz = args.screen, parameters = { parametersOf(args) })
}
