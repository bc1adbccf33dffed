/*
 * Wires analytics into Koin: one shared actions instance holding the version code, and an API
 * proxy built on each lookup.
 */
package com.drareno.analytics.di

import com.drareno.analytics.AnalyticsActionsImpl
import com.drareno.analytics.AnalyticsApi
import com.drareno.analytics_api.AnalyticsActions
import com.drareno.network_api.HttpClientBuilder
import org.koin.core.module.Module
import org.koin.dsl.module

fun analyticsModule(versionCode: Int): Module = module {
    // The get() here is served by the factory below.
    single<AnalyticsActions> { AnalyticsActionsImpl(get(), versionCode) }

    factory { get<HttpClientBuilder>().create(AnalyticsApi::class.java) }
}
