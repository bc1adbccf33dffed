package com.drareno.system.di

import com.drareno.system.ClipboardController
import com.drareno.system.ClipboardControllerImpl
import com.drareno.system.FileDownloadUseCase
import com.drareno.system.FileDownloadUseCaseImpl
import com.drareno.system.ResourceProvider
import com.drareno.system.ResourceProviderImpl
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * One shared instance of each system service, all built on the application context.
 */
val systemModule = module {
    single { ResourceProviderImpl(get()) } bind ResourceProvider::class
    single { FileDownloadUseCaseImpl(get()) } bind FileDownloadUseCase::class
    single { ClipboardControllerImpl(get()) } bind ClipboardController::class
}
