/*
 * Renders a compact audio player for one file: a play/pause button, a stop button that appears
 * once playback has advanced, an animated progress bar, elapsed and total times, and two seek
 * buttons. AudioPlayerView gets a player from rememberAudioPlayer and reads its state on each
 * recomposition to choose icons and compute progress. The total length comes from
 * getAudioDurationMillis and is cached per file. Elapsed time is derived from that length times
 * the player's fractional progress and formatted by formatAsTime.
 */
package com.drareno.audio

import android.media.MediaMetadataRetriever
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.drareno.uikit.utils.noRippleClickable
import java.io.File

@Composable
fun AudioPlayerView(
    modifier: Modifier,
    file: File,
    autoPlay: Boolean,
    onAutoPlayed: () -> Unit,
    onPlayerCreated: (AudioPlayer) -> Unit = {},
) {
    val player = rememberAudioPlayer(file.absolutePath)
    if (autoPlay) {
        // Keyed on Unit, so it runs once when this branch enters composition; recompositions with
        // autoPlay still true don't call play() again, and if autoPlay turns false the effect
        // leaves composition.
        LaunchedEffect(Unit) {
            player.play()
            onAutoPlayed.invoke()
        }
    }
    // Keyed on the player instance, so the callback fires again whenever rememberAudioPlayer
    // returns a different object.
    LaunchedEffect(player) {
        onPlayerCreated.invoke(player)
    }
    // Cached per file, so the duration is read only when the file changes; a length of 0 makes
    // both time labels show 00:00.
    val audioLength = remember(file) {
        getAudioDurationMillis(file.absolutePath)
    }
    ConstraintLayout(
        modifier = modifier
            .noRippleClickable()
            .padding(horizontal = 8.dp),
    ) {
        val (play, progressLine, elapsedTime, totalTime, controls) = createRefs()
        val playImage = if (!player.state.isAudioPlaying) R.drawable.player_play else R.drawable.player_pause
        Row(
            modifier = Modifier.constrainAs(play) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Image(
                painter = painterResource(playImage),
                contentDescription = "",
                modifier = Modifier.noRippleClickable {
                    if (player.state.isAudioPlaying) player.pause() else player.play()
                }
            )
            // The stop button is shown only once progress is above zero, so it is hidden at the
            // start of the track.
            if (player.state.progress > 0f) {
                Image(
                    painter = painterResource(R.drawable.player_stop),
                    contentDescription = null,
                    modifier = Modifier.noRippleClickable { player.stop() }
                )
            }
        }
        ProgressLineView(
            modifier = Modifier.constrainAs(progressLine) {
                start.linkTo(play.end, margin = 4.dp)
                end.linkTo(controls.start, margin = 4.dp)
                centerVerticallyTo(play)
                width = Dimension.fillToConstraints
            },
            progress = player.state.progress,
        )
        Text(
            modifier = Modifier.constrainAs(elapsedTime) {
                top.linkTo(progressLine.bottom)
                start.linkTo(progressLine.start)
            },
            text = (audioLength * player.state.progress).toLong().formatAsTime(),
            fontSize = 8.sp,
            color = Color(0xFF747682),
            lineHeight = 8.sp,
        )
        Text(
            modifier = Modifier.constrainAs(totalTime) {
                top.linkTo(progressLine.bottom)
                end.linkTo(controls.start, margin = 4.dp)
            },
            text = audioLength.formatAsTime(),
            fontSize = 8.sp,
            color = Color(0xFF747682),
            lineHeight = 8.sp,
        )
        Row(
            modifier = Modifier.constrainAs(controls) {
                top.linkTo(parent.top)
                end.linkTo(parent.end)
            },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Image(
                painter = painterResource(R.drawable.player_5back),
                contentDescription = null,
                modifier = Modifier.noRippleClickable(onClick = SeekBackAction(player))
            )
            Image(
                painter = painterResource(R.drawable.player_5forw),
                contentDescription = null,
                modifier = Modifier.noRippleClickable(onClick = SeekForwardAction(player))
            )
        }
    }
}

@Composable
private fun ProgressLineView(modifier: Modifier, progress: Float) {
    // Animates toward each new progress value, so jumps from seeking or stopping are smoothed
    // rather than drawn instantly.
    val state = animateFloatAsState(progress)
    Box(
        modifier = modifier
            .height(4.dp)
            .background(Color(0xFFBEBEBE), shape = RoundedCornerShape(2.dp))
            .drawWithContent {
                // The grey track is drawn first, then the blue fill on top at a width scaled by
                // the animated fraction, e.g. 200 px × 0.25 = 50 px. The value is read inside the
                // draw lambda, so animation frames redraw without recomposing.
                drawContent()
                drawRoundRect(
                    color = Color(0xFF0076FF),
                    size = size.copy(width = size.width * state.value),
                    cornerRadius = CornerRadius(2.dp.toPx(), 2.dp.toPx()),
                )
            }
    )
}

/**
 * Returns 0 when the path can't be opened, the duration key is missing or the value isn't a
 * number. In all these cases release() still runs because it is chained after getOrElse.
 */
private fun getAudioDurationMillis(filePath: String): Long {
    val retriever = MediaMetadataRetriever()
    return runCatching {
        retriever.setDataSource(filePath)
        val duration =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        duration?.toLong() ?: 0L
    }.getOrElse { 0L }.also { retriever.release() }
}


fun Long.formatAsTime(): String {
    // Minutes are whole seconds divided by 60 and aren't wrapped into hours, e.g. 125000 ms gives
    // 02:05 and 3725000 ms gives 62:05.
    return "%02d:%02d".format(this / 1000 / 60, this / 1000 % 60)
}
