package com.drareno.audio

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Suspends until playback stops, checking every 500 ms, and releases the player in every outcome.
 */
suspend fun playSound(context: Context, value: String){
    withContext(Dispatchers.Main) {
        val player = ExoPlayer.Builder(context).build()
        val item = MediaItem.fromUri(value)
        try {
            player.setMediaItem(item)
            player.prepare()
            player.play()

        } catch (e: Throwable){
            e.printStackTrace()
            player.release()
            return@withContext
        }
        // Cancelling the caller makes delay throw, and this catch still releases the player.
        try {
            // Wait once before polling, since the player is not yet playing right after prepare();
            // a source still buffering is waited for too
            do { delay(500) } while(player.isPlaying || player.playbackState == Player.STATE_BUFFERING)
            player.release()
        } catch (e: Throwable){
            e.printStackTrace()
            player.release()
        }
    }
}
