/*
 * Delegates each sound to the top-level playSound, passing the held context.
 */
package com.drareno.system.com.sapp.audio

import android.content.Context
import com.drareno.audio.playSound

class SyncAudioPlayerImpl(private val context: Context) : SyncAudioPlayer {
    override suspend fun playSound(value: String) = playSound(context, value)
}
