/*
 * Seeks audioPlayer to 5000 before its currentPosition, as a no-argument callback.
 */
package com.drareno.audio

internal class SeekBackAction(
    private val audioPlayer: AudioPlayer,
) : () -> Unit {
    override fun invoke() {
        audioPlayer.seekTo(audioPlayer.currentPosition - 5000)
    }
}
