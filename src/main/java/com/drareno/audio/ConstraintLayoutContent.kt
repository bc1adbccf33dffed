package com.drareno.audio

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import androidx.constraintlayout.compose.RawConstraintSet
import com.drareno.uikit.utils.noRippleClickable
import kotlinx.coroutines.channels.Channel

private val playConstraint: ConstrainScope.() -> Unit = {
    start.linkTo(parent.start)
    centerVerticallyTo(parent)
}

/**
 * Stretches the progress line across the gap between the play row's end and the controls' start.
 */
private fun progressConstraint(
    playRef: ConstrainedLayoutReference,
    controlsRef: ConstrainedLayoutReference
): ConstrainScope.() -> Unit = {
    start.linkTo(playRef.end)
    end.linkTo(controlsRef.start)
    centerVerticallyTo(parent)
    width = Dimension.fillToConstraints
}

/**
 * Places the elapsed time under the left end of the progress line.
 */
private fun currentTimeConstraint(
    progressRef: ConstrainedLayoutReference
): ConstrainScope.() -> Unit = {
    start.linkTo(progressRef.start)
    top.linkTo(progressRef.bottom)
}

/**
 * Places the duration under the progress line, right-aligned to where the controls begin.
 */
private fun durationConstraint(
    progressRef: ConstrainedLayoutReference,
    controlsRef: ConstrainedLayoutReference
): ConstrainScope.() -> Unit = {
    top.linkTo(progressRef.bottom)
    end.linkTo(controlsRef.start)
}

private val controlsConstraint: ConstrainScope.() -> Unit = {
    end.linkTo(parent.end)
    centerVerticallyTo(parent)
}

/**
 * Composable body of the player's constraint layout, rebuilt from the player state on each
 * recomposition.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val audioPlayer: AudioPlayer,
    private val audioLength: Long
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Written on every composition of this content.
        contentTracker.value = Unit
        // Only the first pass claims the source; a value already set is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears references and constraints from the previous pass before new ones are created.
        scope.reset()
        // Five references in order: play row, progress line, current time, duration, seek
        // controls.
        val refs = scope.createRefs()
        val p1Ref = refs.component1()
        val p2Ref = refs.component2()
        val p3Ref = refs.component3()
        val p4Ref = refs.component4()
        val p5Ref = refs.component5()
        val playIconRes = if (audioPlayer.state.isAudioPlaying) {
            R.drawable.player_pause
        } else {
            R.drawable.player_play
        }

        Row(
            modifier = with(scope) {
                Modifier.constrainAs(
                    p1Ref,
                    playConstraint
                )
            },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(id = playIconRes),
                contentDescription = "",
                modifier = Modifier
                    .noRippleClickable(onClick = { audioPlayer.togglePlayback() })
            )
            // The stop button appears only once progress is above zero.
            if (audioPlayer.state.progress > 0f) {
                Image(
                    painter = painterResource(id = R.drawable.player_stop),
                    contentDescription = null,
                    modifier = Modifier
                        .noRippleClickable(onClick = { audioPlayer.stopPlayback() })
                )
            }
        }
        ProgressLineView(
            modifier = with(scope) {
                Modifier.constrainAs(
                    p2Ref,
                    progressConstraint(p1Ref, p5Ref)
                )
            },
            progress = audioPlayer.state.progress
        )
        // Elapsed time is the total length scaled by progress. For example, 120000 at 0.25 gives
        // 30000, and toLong drops any fraction.
        Text(
            text = formatAsTime((audioLength * audioPlayer.state.progress).toLong()),
            modifier = with(scope) {
                Modifier.constrainAs(
                    p3Ref,
                    currentTimeConstraint(p2Ref)
                )
            },
            color = Color(0xFF747682),
            fontSize = 8.sp,
            lineHeight = 8.sp,
        )
        Text(
            text = formatAsTime(audioLength),
            modifier = with(scope) {
                Modifier.constrainAs(
                    p4Ref,
                    durationConstraint(p2Ref, p5Ref)
                )
            },
            color = Color(0xFF747682),
            fontSize = 8.sp,
            lineHeight = 8.sp,
        )
        Row(
            modifier = with(scope) {
                Modifier.constrainAs(
                    p5Ref,
                    controlsConstraint
                )
            },
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The same 5000 is passed to rewind and forward, so the two steps are symmetric.
            Image(
                painter = painterResource(id = R.drawable.player_5back),
                contentDescription = null,
                modifier = Modifier
                    .noRippleClickable(
                        onClick = { audioPlayer.rewindAction(5000) }
                    )
            )
            Image(
                painter = painterResource(id = R.drawable.player_5forw),
                contentDescription = null,
                modifier = Modifier
                    .noRippleClickable(
                        onClick = { audioPlayer.forwardAction(5000) }
                    )
            )
        }
        // SideEffect runs after each committed composition, so the constraint set is captured only
        // once this pass's constraints are all applied.
        SideEffect(
            effect = remember(scope, channel) {
                ConstraintSetUpdater(
                    scope = scope,
                    start = start,
                    end = end,
                    channel = channel
                )
            }
        )
    }
}
