/*
 * Provides a single HttpClientBuilderImpl as HttpClientBuilder, so headers added through addHeader
 * apply to every service it creates.
 */
package com.drareno.network.di

import android.content.Context
import com.drareno.network.HttpClientBuilderImpl
import com.drareno.network_api.HttpClientBuilder
import org.koin.dsl.bind
import org.koin.dsl.module

val networkModule = module {
    single { HttpClientBuilderImpl(get<Context>()) }
        .bind(HttpClientBuilder::class)
}
