/*
 * Builds the app's main screen: a title, then three widget cards drawn by separate widget modules,
 * all stacked in one vertical column over the theme's background colour. View reads the theme,
 * builds a shared card modifier with widgetCard and hands it to the widgets' Render calls. A
 * full-screen scrim in the background colour starts opaque and hides the content. When the opening
 * transition fires, the scrim's alpha is animated to zero, revealing the screen. The alpha lives
 * in a field, so it persists across recompositions for as long as this MainScreen instance exists.
 */
package com.drareno.mainscreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.drareno.newversion_api.NewVersionWidgetActions
import com.drareno.reminders_api.RemindersWidgetActions
import com.drareno.tasks_api.TasksWidgetActions
import com.drareno.uikit.Handle
import com.drareno.uikit.Screen
import com.drareno.uikit.LocalTransition
import com.drareno.uikit.theme.StatusBarColor

/**
 * Receives the three widget action objects from outside and only calls their Render methods.
 */
class MainScreen(
    private val tasksWidgetActions: TasksWidgetActions,
    private val remindersWidgetActions: RemindersWidgetActions,
    private val newVersionWidgetActions: NewVersionWidgetActions,
) : Screen() {
    /**
     * Starts at 1 so the first frame is fully covered by the scrim. Its value is backed by Compose
     * state, so View recomposes on each animation frame.
     */
    private val openingScrimAlpha = Animatable(1f)

    @Composable
    override fun View() {
        // Asks for dark status and navigation bar icons on both system bars.
        StatusBarColor(lightStatusBar = false, lightNavigationBar = false)
        val colors = MaterialTheme.colorScheme
        val widgetShape = MaterialTheme.shapes.large
        // Fixed-height card shared by the tasks and reminders widgets. Padding comes before the
        // shadow, border and background, so the card is drawn inset 18dp from each side.
        val widgetCardModifier = widgetCard(
            modifier = Modifier
                .fillMaxWidth()
                .height(WidgetCardHeight)
                .padding(horizontal = ScreenPadding),
            shape = widgetShape,
            colors = colors,
        )

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Painted first and the full size of the root, so the background fills the area behind
            // the system bars that the column's padding leaves empty.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(colors.background),
            )

            Column(
                modifier = Modifier
                    .matchParentSize()
                    .systemBarsPadding()
                    .padding(top = 12.dp, bottom = 20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The horizontal padding is ScreenPadding + 2dp = 20dp, which sets the title 2dp
                // inside the cards' 18dp edges.
                Column(
                    modifier = Modifier.padding(
                        horizontal = ScreenPadding + 2.dp,
                        vertical = 8.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = stringResource(R.string.main_screen_title),
                        style = MaterialTheme.typography.headlineMedium,
                        color = colors.onBackground,
                    )
                }

                // Gets the same card styling but no fixed height, so this card takes the height of
                // whatever Render draws in it.
                newVersionWidgetActions.Render(
                    modifier = widgetCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = ScreenPadding),
                        shape = widgetShape,
                        colors = colors,
                    ),
                )
                tasksWidgetActions.Render(modifier = widgetCardModifier)
                remindersWidgetActions.Render(modifier = widgetCardModifier)
            }

            // Background-coloured overlay that fades out once the opening transition runs
            if (openingScrimAlpha.value > 0.001f) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .alpha(openingScrimAlpha.value)
                        .background(colors.background),
                )
            }
        }

        // animateTo suspends until the 480ms tween reaches 0, updating the scrim alpha on every
        // frame.
        LocalTransition.current.Handle(onOpening = {
            openingScrimAlpha.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = 480,
                    easing = FastOutSlowInEasing,
                ),
            )
        })
    }

    /**
     * Decorates the given modifier with a primary-tinted shadow, a 1dp gradient border and a
     * filled background, all clipped to the same shape.
     */
    private fun widgetCard(
        modifier: Modifier,
        shape: Shape,
        colors: ColorScheme,
    ): Modifier = modifier
        .shadow(
            elevation = 10.dp,
            shape = shape,
            ambientColor = colors.primary.copy(alpha = 0.08f),
            spotColor = colors.primary.copy(alpha = 0.14f),
        )
        .border(
            width = 1.dp,
            brush = Brush.linearGradient(
                colors = listOf(
                    colors.outlineVariant.copy(alpha = 0.55f),
                    colors.outline.copy(alpha = 0.20f),
                ),
            ),
            shape = shape,
        )
        .background(
            color = colors.surfaceContainerHigh,
            shape = shape,
        )

}

private val ScreenPadding = 18.dp
private val WidgetCardHeight = 118.dp
