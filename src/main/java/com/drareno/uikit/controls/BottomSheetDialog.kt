/*
 * Base class for screens shown as a sheet that slides up from the bottom over a dimmed backdrop.
 * Subclasses supply Body for the sheet content and may override TopOverlay to draw above it, while
 * the final View owns the layout, the drag gesture and the animations. Three Animatables hold the
 * backdrop alpha, the overlay alpha and the sheet offset. The transition handler animates them in
 * on opening and back on closing. Tapping the backdrop when canExit() allows it, or dragging the
 * sheet down far enough, calls router.exit().
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.drareno.uikit.Handle
import com.drareno.uikit.LocalTransition
import com.drareno.uikit.Screen
import com.drareno.uikit.utils.noRippleClickable
import com.drareno.uikit.utils.runSimultaneously
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Pill-shaped drag indicator, 48 by 6 dp, in translucent black. Its 3 dp corner radius is half its
 * height, so both ends are fully round.
 */
@Composable
private fun BottomSheetHandle(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .padding(top = 10.dp)
            .size(width = 48.dp, height = 6.dp)
            .background(
                color = Color(0x14000000),
                shape = RoundedCornerShape(3.dp)
            )
    )
}

abstract class BottomSheetDialog : Screen() {
    companion object {
        /**
         * View wraps this in Dp(...) before converting to pixels, so the sheet starts 1200 dp
         * below its resting place and animates up to 0.
         */
        private const val dialogInitialOffset = 1200f
    }

    /**
     * Dims the backdrop on a scale from 0 to 1 and is internal, so code elsewhere in the module
     * can reach it.
     */
    internal val backgroundAlpha = Animatable(0f)
    /**
     * Fades TopOverlay in only after the sheet has arrived, and out before the sheet starts
     * leaving.
     */
    private val overlayAlpha = Animatable(0f)
    /**
     * Vertical sheet offset in dp; 0 is the resting position.
     */
    internal val dialogOffset = Animatable(dialogInitialOffset)

    /**
     * Receives the sheet's centered Column scope explicitly, so the body can use ColumnScope
     * modifiers.
     */
    @Composable
    abstract fun Body(scope: ColumnScope)

    /**
     * Drawn above the sheet, below the status bar; the default is an empty box.
     */
    @Composable
    open fun BoxScope.TopOverlay() {
        Box(Modifier)
    }

    @Composable
    final override fun View() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Full-screen backdrop, black at 60% opacity, scaled by backgroundAlpha, which is read
            // inside the graphicsLayer block.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        this.alpha = backgroundAlpha.value
                    }
                    .background(Color.Black.copy(alpha = .6f))
                    .noRippleClickable {
                        // Backdrop taps close the screen only when canExit() returns true.
                        if (canExit())
                            router.exit()
                    }
            )

            // Current downward drag in dp, never below 0.
            val dragOffset = remember { mutableStateOf(0.dp) }
            // Largest drag reached in the current gesture, used to detect whether the finger moved
            // back up before release.
            val maxDrag = remember { mutableStateOf(0.dp) }
            // The sheet follows this smoothed value, so resetting dragOffset to 0 animates the
            // sheet back instead of jumping.
            val animatedDragOffset = animateDpAsState(dragOffset.value)

            val density = LocalDensity.current
            val draggableState = rememberDraggableState {
                // Pixel deltas are converted to dp and summed, with upward movement clamped at 0.
                // For example, at 20 dp a delta of -30 dp gives 0 dp, so dragging never lifts the
                // sheet above its resting place.
                dragOffset.value = (dragOffset.value + with(density) { it.toDp() }).coerceAtLeast(0.dp)
                // Keeps the peak: after dragging to 80 dp and back to 60 dp, maxDrag stays at 80
                // dp.
                maxDrag.value = Dp(max(dragOffset.value.value, maxDrag.value.value))
            }
            Column(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(top = 16.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The overlay is faded by overlayAlpha, and reading its value here recomposes on
                // each animation frame.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(overlayAlpha.value),
                    contentAlignment = Alignment.TopStart
                ) {
                    TopOverlay()
                }
                // The sheet itself is draggable vertically, offset by its slide animation plus the
                // drag, and has rounded top corners only.
                Box(
                    modifier = Modifier
                        .draggable(
                            state = draggableState,
                            orientation = Orientation.Vertical,
                            onDragStopped = {
                                // Dismiss when pulled far enough down and not dragged back up; otherwise snap back
                                if (animatedDragOffset.value > 30.dp && dragOffset.value >= (maxDrag.value - 10.dp))
                                    router.exit()
                                else {
                                    // Releasing at 25 dp ends up here, and so does releasing at 50
                                    // dp after peaking at 80 dp, since 50 is below 80 - 10 = 70.
                                    // Both values are reset so the next gesture starts from zero.
                                    dragOffset.value = 0.dp
                                    maxDrag.value = 0.dp
                                }
                            }
                        )
                        .offset {
                            // The offset is computed in the layout phase by adding dialogOffset
                            // and the smoothed drag in dp, then converting to pixels and rounding.
                            // For example, an offset of 0 with a 40 dp drag moves the sheet down
                            // by 40 dp.
                            IntOffset(
                                0,
                                (Dp(dialogOffset.value) + animatedDragOffset.value)
                                    .toPx()
                                    .roundToInt()
                            )
                        }
                        .background(
                            MaterialTheme.colorScheme.surfaceContainerHigh,
                            RoundedCornerShape(
                                topStart = 24.dp,
                                topEnd = 24.dp,
                                bottomEnd = 0.dp,
                                bottomStart = 0.dp
                            )
                        )
                        .noRippleClickable { },
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .navigationBarsPadding(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The handle is drawn only when canExit() returns true.
                        if (canExit())
                            BottomSheetHandle()
                        // Body content defaults to onSurface, the content color paired with the
                        // sheet's surfaceContainerHigh background.
                        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
                            Body(this)
                        }
                    }
                }
            }
            val transition = LocalTransition.current
            // Opening runs the backdrop fade and the sheet slide through runSimultaneously, then
            // fades the overlay in. Closing reverses that order, so the overlay is gone before the
            // sheet moves down.
            transition.Handle(
                onOpening = {
                    runSimultaneously(
                        { backgroundAlpha.animateTo(1f) },
                        { dialogOffset.animateTo(0f) }
                    )
                    overlayAlpha.animateTo(1f)
                },
                onClosing = {
                    overlayAlpha.animateTo(0f)
                    runSimultaneously(
                        { dialogOffset.animateTo(dialogInitialOffset) },
                        { backgroundAlpha.animateTo(0f) }
                    )
                }
            )
        }
    }
}
