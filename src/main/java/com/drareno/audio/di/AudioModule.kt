/*
 * Declares a Koin module that serves SyncAudioPlayerImpl when SyncAudioPlayer is requested.
 */
package com.drareno.audio.di

import com.drareno.system.com.sapp.audio.SyncAudioPlayer
import com.drareno.system.com.sapp.audio.SyncAudioPlayerImpl
import org.koin.dsl.bind
import org.koin.dsl.module

val audioModule = module {
    // factory builds a new instance per lookup, and get() resolves its constructor argument.
    factory { SyncAudioPlayerImpl(get()) } bind SyncAudioPlayer::class
}
