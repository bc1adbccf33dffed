package com.drareno.audio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberAudioPlayer(file: String): AudioPlayer {
    val context = LocalContext.current

    // A changed file builds a fresh player and disposes the old one.
    return key(file) {
        val player = remember {
            AudioPlayer(context, file)
        }

        // Unit key: release runs once, on leaving composition.
        DisposableEffect(Unit) {
            onDispose {
                player.release()
            }
        }

        player
    }
}
