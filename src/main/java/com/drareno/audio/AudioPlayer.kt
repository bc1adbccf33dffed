package com.drareno.audio

import android.content.Context
import kotlin.math.abs

class AudioPlayer(val context: Context, val filePath: String) {
    private val player = LocalPlayer(context, filePath)

    val state = player.state

    val currentPosition get() = player.currentPosition()

    fun play() {
        // Restart from the beginning when playback has reached the end
        if(abs(player.currentPosition() - player.duration()) < 10) player.seekTo(0)
        // Positions within 10 of duration count as finished.
        player.play()
    }

    fun pause() = player.pause()
    fun stop() {
        player.stop();
        state.progress = 0f
    }

    /**
     * Internal, so rememberAudioPlayer owns release.
     */
    internal fun release() = player.release()

    fun seekTo(position: Long) {
        // Progress takes seekTo's returned value.
        state.progress = player.seekTo(position)
    }
}
