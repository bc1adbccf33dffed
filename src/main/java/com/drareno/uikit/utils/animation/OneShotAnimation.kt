package com.drareno.uikit.utils.animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A composable that performs a single animation with a given timing and then resets to the initial value.
 *
 * @param delayInMillis Delay before the animation starts.
 * @param durationMillis Duration of the animation.
 * @param initialValue Initial value of the animation.
 * @param targetValue Target value of the animation.
 * @return Animated state which returns the current value of the animation.
 */
@Composable
fun oneShotAnimation(
    delayInMillis: Long,
    durationMillis: Int,
    initialValue: Float,
    targetValue: Float,
): State<Float> {
    val animationBlock : suspend ProduceStateScope<Float>.() -> Unit =
        remember(initialValue, delayInMillis, targetValue, durationMillis) {
            {
                value = initialValue
                delay(delayInMillis)
                value = targetValue
                // Holding the target for durationMillis lets the tween below reach it before the
                // reset; with delay 500 and duration 300 the value rises from 500 to 800 ms and is
                // back by 1100 ms.
                delay(durationMillis.toLong()) // Wait until the animation finishes
                value = initialValue
            }
        }
    val state = produceState(
        initialValue = initialValue,
        producer = animationBlock
    )
    // The produced state only jumps between values, so this tween turns each jump into a smooth
    // transition.
    return animateFloatAsState(
        targetValue = state.value,
        animationSpec = tween(durationMillis = durationMillis),
    )
}

/**
 * A Modifier that rotates a Composable forever at a constant speed.
 *
 * @return Modifier that rotates a Composable forever at a constant speed.
 */
@Composable
fun Modifier.rotateForever(): Modifier {
    val infiniteTransition = rememberInfiniteTransition()
    val angle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        )
    )
    return this.then(Modifier.rotate(angle))
}

/**
 * A Modifier that animates a UI element with a "look at me" effect.
 *
 * @param pause Time between animations in milliseconds.
 */
fun Modifier.lookAtMeAnimation(pause: Long = 8_000): Modifier = composed {
    val scale = remember { Animatable(initialValue = 1f) }
    val rotation = remember { Animatable(initialValue = 0f) }
    val coroutineBlock : suspend CoroutineScope.() -> Unit = remember(pause, scale, rotation) {
        {
            // Ends only when the effect is cancelled, which interrupts delay or animateTo.
            while (true) {
                delay(pause)
                // Waits for both parallel animations to finish before the wiggle starts.
                coroutineScope {
                    launch { scale.animateTo(1.05f) }
                    launch { rotation.animateTo(-2.5f) }
                }
                // Two swings of 200 + 200 ms each, so 800 ms of rocking between -2.5 and 2.5
                // degrees.
                repeat(2) {
                    rotation.animateTo(2.5f, animationSpec = tween(200, easing = FastOutSlowInEasing))
                    rotation.animateTo(-2.5f, animationSpec = tween(200, easing = FastOutSlowInEasing))
                }
                coroutineScope {
                    launch { scale.animateTo(1f) }
                    launch { rotation.animateTo(0f) }
                }
            }
        }
    }
    // Keyed on Unit, so it is launched once while this modifier stays composed.
    LaunchedEffect(Unit, coroutineBlock)
    this then Modifier
        .scale(scale.value)
        .rotate(rotation.value)
}
