/*
 * Wraps a LocalPlayer for one file and, in Compose, remembers one player per file key, releasing
 * it when that key leaves composition.
 */
package com.drareno.audio

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlin.math.abs

class AudioPlayer(val context: Context, val filePath: String) {
    private val player = LocalPlayer(context, filePath)

    val state = player.state

    val currentPosition get() = player.currentPosition()

    fun play() {
        // Restart from the beginning when playback has reached the end
        if(abs(player.currentPosition() - player.duration()) < 10) player.seekTo(0)
        player.play()
    }

    fun pause() = player.pause()
    fun stop() {
        player.stop();
        // Progress is reset by hand, so the shared state reads zero after stopping.
        state.progress = 0f
    }

    internal fun release() = player.release()

    fun seekTo(position: Long) {
        // Whatever seekTo returns becomes the new progress in the shared state.
        state.progress = player.seekTo(position)
    }
}

@Composable
fun rememberAudioPlayer(file: String): AudioPlayer {
    val context = LocalContext.current

    return key(file) {
        val player = remember {
            AudioPlayer(context, file)
        }

        // The Unit key means release runs once, when this file's keyed group is disposed.
        DisposableEffect(Unit) {
            onDispose {
                player.release()
            }
        }

        player
    }
}
