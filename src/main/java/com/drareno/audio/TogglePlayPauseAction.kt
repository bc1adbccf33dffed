/*
 * Pauses when the player's state reports audio playing and starts playback otherwise, all behind
 * one callback.
 */
package com.drareno.audio

internal class TogglePlayPauseAction(
    private val audioPlayer: AudioPlayer,
) : () -> Unit {
    override fun invoke() {
        if (audioPlayer.state.isAudioPlaying) {
            audioPlayer.pause()
        } else {
            audioPlayer.play()
        }
    }
}
