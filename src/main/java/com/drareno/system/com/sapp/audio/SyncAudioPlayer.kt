package com.drareno.system.com.sapp.audio

/**
 * Plays one sound at a time, suspending until it has finished.
 */
interface SyncAudioPlayer {
    suspend fun playSound(value: String)
}
