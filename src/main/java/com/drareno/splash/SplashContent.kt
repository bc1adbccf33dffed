/*
 * Animates the three-part splash logo into place and reports when the splash may close. A single
 * progress value running from 0 to 1 drives the offset, alpha and scale of every image. A second
 * effect waits for both the animation's end flag and the caller's readiness.
 */
package com.drareno.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * The logo top drops in from above, the arrow rises from below and the dot grows between them.
 * onEndAnim runs once, when the animation has ended and isReady is true, whichever comes last.
 */
@Composable
internal fun SplashContent(isReady: Boolean, onEndAnim: () -> Unit) {
    // One Animatable drives all three images, so they finish together after 900 ms.
    val progress = remember { Animatable(0f) }
    var isAnimEnded by remember { mutableStateOf(false) }

    // Keyed on Unit, the animation starts once when this enters composition and is not restarted
    // by recomposition.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(durationMillis = 900, easing = FastOutSlowInEasing))
        isAnimEnded = true
    }
    // Keyed on both flags, this effect reruns whenever either changes and fires only when both are
    // true.
    LaunchedEffect(isAnimEnded, isReady) {
        if (isAnimEnded && isReady) {
            onEndAnim()
        }
    }

    val value = progress.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The offset is -80·(1-value) dp: at 0 the top image sits 80dp above and is invisible, and
        // at 0.5 it is 40dp above at half alpha.
        Image(
            painter = painterResource(R.drawable.splash_logo_top),
            contentDescription = null,
            modifier = Modifier
                .offset(y = (-80 * (1 - value)).dp)
                .alpha(value)
        )
        Image(
            painter = painterResource(R.drawable.splash_dot),
            contentDescription = null,
            modifier = Modifier.scale(value)
        )
        Image(
            painter = painterResource(R.drawable.splash_arrow_bottom),
            contentDescription = null,
            modifier = Modifier
                .offset(y = (80 * (1 - value)).dp)
                .alpha(value)
        )
    }
}
