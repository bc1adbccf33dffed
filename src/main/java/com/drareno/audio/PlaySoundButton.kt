/*
 * Draws a circular, clickable sound icon that pulses while a sound plays. The infinite transition
 * repeats a 0.7 to 1 scale every 500 ms, restarting from 0.7 each cycle. The icon applies that
 * value only when isSoundPlaying is true and otherwise stays at full size. The caller owns both
 * the playing flag and the click handler.
 */
package com.drareno.audio

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun PlaySoundButton(
    modifier: Modifier = Modifier,
    isSoundPlaying: Boolean,
    color: Color = MaterialTheme.colorScheme.onBackground,
    onClick: () -> Unit = {},
) {
    // The transition runs even when nothing plays, because only the icon's read of the value is
    // gated, so pulsing resumes mid-cycle when the flag turns on.
    val scaleAnimation = rememberInfiniteTransition()
        .animateFloat(
            initialValue = 0.7f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(durationMillis = 500)),
            label = ""
        )

    // Clipping before clickable keeps the click ripple inside the circle.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.player_sound),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .scale(
                    if (!isSoundPlaying) 1f else scaleAnimation.value
                ),
            tint = color
        )
    }
}
