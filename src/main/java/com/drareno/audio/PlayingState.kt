/*
 * Holds Compose-observable playback progress and a playing flag, so composables reading either
 * recompose on change.
 */
package com.drareno.audio

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class PlayingState {
    var progress by mutableFloatStateOf(0f)
    var isAudioPlaying by mutableStateOf(false)
}
