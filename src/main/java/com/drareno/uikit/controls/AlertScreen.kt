/*
 * Shows a confirmation panel that slides in from the right edge over a dimming backdrop, and adds
 * a Router extension that opens it. View shares measured-width and offset state between layout and
 * the transition's opening and closing handlers. The opening handler waits for the panel to be
 * measured, snaps it off-screen by its width, reveals it, then runs the scrim fade and the slide
 * together. The closing handler does the reverse. Both buttons run the caller's callback before
 * router.exit, while a tap outside the panel only invokes onDismiss.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.drareno.uikit.Handle
import com.drareno.uikit.LocalTransition
import com.drareno.uikit.Router
import com.drareno.uikit.RouterActon
import com.drareno.uikit.Screen
import com.drareno.uikit.utils.noRippleClickable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Screen that renders every field of its AlertScreenArgs and keeps its state inside View.
 */
class AlertScreen(
    private val args: AlertScreenArgs
) : Screen() {

    @Composable
    override fun View() {
        // Scrim opacity starts at 0, so the backdrop is clear until the opening handler fades it
        // to 0.30.
        val scrimAlpha = remember { Animatable(0f) }
        // Horizontal panel offset in pixels: 0 rests the panel in place, and a value equal to the
        // panel's width pushes it past the right edge, because the root box aligns it to
        // CenterEnd.
        val animationPanel = remember { Animatable(0f) }
        // Stays 0 until the first layout pass writes the panel's measured width, and both
        // transition handlers wait on it.
        val panelWidthPx = remember { mutableFloatStateOf(0f) }
        // Keeps the panel invisible until it has been snapped off-screen, so the frame at offset 0
        // never shows it at rest before it slides in.
        val panelContentVisible = remember { mutableStateOf(false) }

        val transition = LocalTransition.current
        transition.Handle(onOpening = {
            coroutineScope {
                // snapshotFlow emits on each change of the width state, and first suspends until
                // layout reports a positive value.
                val width =
                    snapshotFlow { panelWidthPx.floatValue }.first { it > 0f }
                // For example, with a measured width of 900f the panel jumps 900 px to the right,
                // fully out of view, and then slides back to 0.
                animationPanel.snapTo(width)
                panelContentVisible.value = true
                // Both launches run at once, and coroutineScope returns only when both have
                // finished, so opening takes one 300 ms tween rather than two.
                launch {
                    scrimAlpha.animateTo(
                        targetValue = 0.30f,
                        animationSpec = tween(animationTimer)
                    )
                }
                launch {
                    animationPanel.animateTo(
                        targetValue = 0f,
                        animationSpec = tween(animationTimer)
                    )
                }
            }
        }, onClosing = {
            coroutineScope {
                // Reuses the known width and suspends only if closing starts before the panel has
                // ever been laid out.
                val slideWidth = if (panelWidthPx.floatValue > 0f) {
                    panelWidthPx.floatValue
                } else {
                    snapshotFlow { panelWidthPx.floatValue }.first { it > 0f }
                }
                launch {
                    scrimAlpha.animateTo(
                        targetValue = 0f,
                        animationSpec = tween(animationTimer)
                    )
                }
                // Slides the panel back out by its full width while the scrim fades to clear in
                // parallel.
                launch {
                    animationPanel.animateTo(
                        targetValue = slideWidth,
                        animationSpec = tween(animationTimer)
                    )
                }
            }
        })

        val colorScheme = MaterialTheme.colorScheme

        // Full-screen root whose CenterEnd alignment pins the panel to the right edge, centred
        // vertically.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .noRippleClickable {
                    // A tap on the full-screen box outside the panel calls onDismiss when it is set.
                    // This handler does not call router.exit itself.
                    args.onDismiss?.invoke()
                }
                .semantics{ contentDescription = args.contentDescription ?: "Alert dialog" },
            contentAlignment = Alignment.CenterEnd
        ) {
            //Scrim
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .alpha(scrimAlpha.value)
                    .background(Color.Black)
            )

            // onGloballyPositioned and graphicsLayer sit before the padding, so the measured width
            // and the translation both include the 40 dp start inset. Sliding by that width
            // therefore moves the inset and the shadow off-screen too.
            Box(
                modifier = Modifier
                    .onGloballyPositioned { coordinates ->
                        panelWidthPx.floatValue = coordinates.size.width.toFloat()
                    }
                    .graphicsLayer {
                        translationX = animationPanel.value
                        // A hard switch rather than a fade: the panel becomes visible at once,
                        // already positioned off-screen.
                        alpha = if (panelContentVisible.value) 1f else 0f
                    }
                    .padding(start = 40.dp)
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(
                            topStart = 24.dp,
                            bottomStart = 24.dp
                        )
                    )
                    .background(
                        colorScheme.surfaceContainerHigh,
                        RoundedCornerShape(
                            topStart = 24.dp,
                            bottomStart = 24.dp
                        )
                    )
                    // Taps inside the panel stay there and do not reach the dismissing box.
                    .noRippleClickable(),
                contentAlignment = Alignment.TopStart,
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title row is left out entirely when no title is given.
                    args.title?.let { title ->
                        Text(
                            text = title,
                            modifier = Modifier.semantics { contentDescription = "Alert title" },
                            color = colorScheme.onSurface,
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                    Text(
                        text = args.question,
                        modifier = Modifier.semantics{ contentDescription = "Alert message" },
                        color = colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // IntrinsicSize.Max together with weight(1f) on each button gives both buttons
                    // the width of the wider one.
                    Row(
                        modifier = Modifier
                            .align(Alignment.End)
                            .width(IntrinsicSize.Max),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // With the cancel button hidden, leaving the dialog without confirming
                        // depends on onDismiss being set.
                        if (args.showCancelButton) {
                            // onClose runs before router.exit, so the callback executes while this
                            // screen is still current.
                            TextButton(
                                onClick = {
                                    args.onClose()
                                    router.exit()
                                },
                                modifier = Modifier.weight(1f)
                                    .semantics { contentDescription = args.cancelButtonContentDescription ?: "Cancel" }
                            ) {
                                Text(
                                    text = args.cancelButtonText
                                )
                            }
                        }
                        // Confirm runs onConfirm, then exits, which triggers the closing
                        // animation.
                        Button(
                            onClick = {
                                args.onConfirm()
                                router.exit()
                            },
                            modifier = Modifier.weight(1f)
                                .semantics { contentDescription = args.confirmButtonContentDescription ?: "Confirm" },
                            colors = if (args.isDangerous) {
                                // Dangerous actions take the theme's error colours for the confirm
                                // button.
                                ButtonDefaults.buttonColors(
                                    containerColor = colorScheme.error,
                                    contentColor = colorScheme.onError
                                )
                            } else {
                                // Otherwise the confirm button uses the default Material 3 filled
                                // colours.
                                ButtonDefaults.buttonColors()
                            }
                        ) {
                            Text(
                                text = args.confirmButtonText
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Duration in milliseconds shared by all four tweens, opening and closing alike.
 */
private const val animationTimer = 300

/**
 * Only question and onConfirm are required. When onDismiss is left null, taps outside the panel do
 * nothing.
 */
fun Router.question(
    question: String,
    title: String? = null,
    onConfirm: () -> Unit,
    onClose: () -> Unit = {},
    isDangerous: Boolean = false,
    confirmButtonText: String = "Ok",
    cancelButtonText: String = "Отмена",
    showCancelButton: Boolean = true,
    onDismiss: (() -> Unit)? = null,
    contentDescription: String? = null,
    confirmButtonContentDescription: String? = null,
    cancelButtonContentDescription: String? = null
) {
    // Pushes the alert with RouterActon.Add.
    navigate(
        AlertScreenArgs(
            question = question, onConfirm = onConfirm, onClose = onClose, isDangerous = isDangerous,
            title = title, confirmButtonText = confirmButtonText, cancelButtonText = cancelButtonText,
            showCancelButton = showCancelButton, onDismiss = onDismiss, contentDescription = contentDescription,
            confirmButtonContentDescription = confirmButtonContentDescription, cancelButtonContentDescription = cancelButtonContentDescription
        ),
        RouterActon.Add
    )
}
