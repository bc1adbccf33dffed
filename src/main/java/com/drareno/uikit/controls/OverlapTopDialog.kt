/*
 * Shows a dialog that slides a panel down from the top edge over a dimming scrim, with a row of
 * controls that slides in from the right along the bottom. OverlapTopDialog keeps three
 * Animatables, for scrim alpha, panel Y offset and controls X offset, and passes an opening and a
 * closing suspend effect to the transition. Sizes measured through onSizeChanged feed the float
 * states that the closing effect targets. The text overload of BottomSheetTitle styles its string
 * and delegates to the slot overload, which places the content beside a CloseButton.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareno.uikit.AnimatedTransition
import com.drareno.uikit.Handle
import com.drareno.uikit.utils.Keyboard
import com.drareno.uikit.utils.keyboardAsState
import com.drareno.uikit.utils.noRippleClickable
import kotlinx.coroutines.coroutineScope

/**
 * Base tween duration in milliseconds; the effects use it whole (300) or halved (150).
 */
private const val animationTimer = 300

@Composable
internal fun OverlapTopDialog(
    transition: AnimatedTransition,
    content: @Composable ColumnScope.() -> Unit,
    controls: @Composable BoxScope.() -> Unit,
) {

    // Window size in pixels, used only for the starting hidden offsets before the panel and
    // controls are measured.
    val containerSize = LocalWindowInfo.current.containerSize
    // Hidden offsets: the panel sits above the screen, the controls to the right of it
    val height = remember { mutableFloatStateOf(-containerSize.height.toFloat()) }
    val width = remember { mutableFloatStateOf(containerSize.width.toFloat()) }
    // Moved only by the effects below; the graphicsLayer blocks read this and heightAnim during
    // drawing, so each animation frame redraws without recomposing the dialog.
    val controlsAnim = remember { Animatable(width.floatValue) }
    // Scrim alpha: 0 is fully transparent, 1 is solid black.
    val alphaAnim = remember { Animatable(0f) }
    val heightAnim = remember { Animatable(height.floatValue) }
    // Chooses the bottom content: the keyboard-dismiss button while the keyboard is open, the
    // caller's controls otherwise.
    val keyboardState by keyboardAsState()

    val focusManager = LocalFocusManager.current

    Box(
        // Consumes clicks so they don't reach what lies beneath the dialog
        modifier = Modifier
            .fillMaxSize()
            .noRippleClickable { },
        contentAlignment = Alignment.TopStart

    ) {

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = alphaAnim.value))
        )

        Column(
            modifier = Modifier
                .onSizeChanged { height.floatValue = -it.height.toFloat() }
                .graphicsLayer { translationY = heightAnim.value }
                .align(Alignment.TopCenter)
                .shadow(15.dp, RoundedCornerShape(0.dp, 0.dp, 24.dp, 24.dp))
                .background(
                    MaterialTheme.colorScheme.surfaceContainerHigh,
                    RoundedCornerShape(0.dp, 0.dp, 24.dp, 24.dp)
                )
                .statusBarsPadding(),
            content = content
        )

        // Animates the swap between the two bottom layouts whenever the keyboard state changes;
        // the insets keep the row above the keyboard and the navigation bar.
        AnimatedContent(
            targetState = keyboardState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .imePadding()
                .navigationBarsPadding(),
        ) { keyboardState ->

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onSizeChanged { width.floatValue = it.width.toFloat() }
                    .graphicsLayer { translationX = controlsAnim.value },
                contentAlignment = Alignment.TopStart
            ) {

                when (keyboardState) {
                    // Clearing focus takes focus away from the focused input.
                    Keyboard.Opened -> {
                        IconButton(
                            onClick = focusManager::clearFocus,
                            modifier = Modifier
                                .align(Alignment.CenterEnd)
                                .padding(end = 16.dp, bottom = 16.dp)
                                .size(40.dp),
                            content = {
                                Icon(imageVector = Icons.Default.KeyboardArrowDown, contentDescription = null)
                            }
                        )
                    }

                    Keyboard.Closed -> {
                        controls()
                    }
                }


            }
        }

    }

    // Each animateTo suspends until it finishes, so the steps run in sequence: the scrim fades in
    // over 150 ms, then the controls slide in over 300 ms, then the panel drops over 300 ms, 750
    // ms in total.
    val effect: suspend () -> Unit = remember(alphaAnim, controlsAnim, heightAnim) {
        suspend {
            coroutineScope<Unit> {
                alphaAnim.animateTo(1f, tween(animationTimer.div(2)))
                controlsAnim.animateTo(0f, tween(animationTimer))
                heightAnim.animateTo(0f, tween(animationTimer))
            }
        }
    }

    // Runs in reverse order: the panel rises in 150 ms, the controls leave in 150 ms, then the
    // scrim fades out in 300 ms, 600 ms in total. height and width are read when the effect runs,
    // not when it is remembered, so it uses the latest measurements.
    val removeEffect: suspend () -> Unit = remember(alphaAnim, controlsAnim, heightAnim) {
        suspend {
            coroutineScope<Unit> {
                heightAnim.animateTo(height.floatValue, tween(animationTimer.div(2)))
                controlsAnim.animateTo(width.floatValue, tween(animationTimer.div(2)))
                alphaAnim.animateTo(0f, tween(animationTimer))
            }
        }
    }

    // Handle receives both effects, and the transition decides when each one runs.
    transition.Handle(onOpening = effect, onClosing = removeEffect)
}


/**
 * Text form of the title: shows the string at 18 sp, semibold, in the onSurface color, and
 * delegates to the slot overload.
 */
@Composable
internal fun BottomSheetTitle(modifier: Modifier = Modifier, text: String, onClose: () -> Unit) =
    BottomSheetTitle(modifier = modifier, content = {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
    }, onClose = onClose)


/**
 * Slot form of the title row, with 10 dp of space below it.
 */
@Composable
internal fun BottomSheetTitle(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
    onClose: () -> Unit,
) =
    Row(
        modifier = modifier.padding(bottom = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // Weight 1 gives the content all the width the close button leaves, which pins the button
        // to the end of the row.
        Box(
            modifier = Modifier.weight(1f),
            content = { content() },
        )

        CloseButton(onClick = onClose)
    }


/**
 * Icon-only button showing the close glyph; its icon has no content description.
 */
@Composable
internal fun CloseButton(modifier: Modifier = Modifier, onClick: () -> Unit) =
    IconButton(
        onClick = onClick,
        modifier = modifier,
        content = {
            Icon(imageVector = Icons.Default.Close, contentDescription = null)
        }
    )
