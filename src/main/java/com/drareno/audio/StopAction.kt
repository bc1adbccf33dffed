/*
 * Wraps audioPlayer.stop() so it can be passed wherever a () -> Unit is expected.
 */
package com.drareno.audio

internal class StopAction(
    private val audioPlayer: AudioPlayer,
) : () -> Unit {
    override fun invoke() {
        audioPlayer.stop()
    }
}
