/*
 * Plays one local media URI through an ExoPlayer and mirrors the player's status into a
 * PlayingState. The constructor builds the player, attaches a listener, sets the single media item
 * and prepares it, so play can be called straight away. While playback runs, a runnable on the
 * main looper writes the fraction of position over duration into state every progressInterval
 * milliseconds. The control methods pass straight through to the player.
 */
package com.drareno.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class LocalPlayer(context: Context, private val currentFile : String) {
    private val player: ExoPlayer
    val state = PlayingState()
    /**
     * The delay in milliseconds before the first progress poll and between each later poll.
     */
    private var progressInterval = 200L
    init {
        player = ExoPlayer.Builder(context).build().apply {
            addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    state.isAudioPlaying = isPlaying
                    if (isPlaying) {
                        // Each start of playback posts a new handler and runnable, and that loop
                        // reposts itself only while the player is playing this file.
                        val handler = Handler(Looper.getMainLooper())
                        // Polls the progress while this file keeps playing
                        handler.postDelayed(object : Runnable {
                            override fun run() {
                                val currentUri = this@apply.currentMediaItem?.localConfiguration?.uri
                                val isCurrentFile = currentUri.toString() == currentFile
                                if (this@apply.isPlaying&& isCurrentFile) {
                                    // For example, a position of 3000 in a duration of 12000 gives
                                    // a progress of 0.25.
                                    state.progress = this@apply.currentPosition.toFloat() / this@apply.duration
                                    Log.d("POS",state.progress.toString())
                                    handler.postDelayed(this, progressInterval)
                                }
                            }
                        }, progressInterval)
                    } else {
                        // When playback stops at or past the end, progress resets to 0.
                        if(currentPosition>=duration){
                            state.progress = 0.0f
                        }
                    }            }
            })
        }
        // The item's URI comes from the same currentFile string that the poll compares against, so
        // the check matches for this item.
        player.setMediaItem(MediaItem.fromUri(currentFile))
        player.prepare()
    }



    fun play() {
        player.play()
    }
    fun currentPosition():Long{
        return player.currentPosition
    }
    fun duration():Long{
        return player.duration
    }

    fun seekTo(position: Long) : Float {
        // While the duration is still unknown (a negative sentinel) every position clamps to 0.
        // Otherwise the result is a fraction, for example -2000 clamps to 0, and 6000 of 12000
        // returns 0.5.
        val finalPosition = position.coerceIn(0, player.duration.coerceAtLeast(0))
        player.seekTo(finalPosition)
        return finalPosition.toFloat()/player.duration.toFloat()
    }
    /**
     * This pauses and rewinds instead of stopping, so the player stays prepared for the next play
     * call.
     */
    fun stop(){
        player.pause()
        player.seekTo(0)
    }
    fun release() {
        player.stop()
        player.release()
    }

        fun pause() {
        player.pause()
    }
}
