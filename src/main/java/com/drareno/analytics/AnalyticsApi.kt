package com.drareno.analytics

import com.drareno.network_api.ServerResult
import retrofit2.http.GET
import retrofit2.http.Query

internal interface AnalyticsApi {
    /**
     * The app sysName is sent as the app query value, and the result may be null.
     */
    @GET("settings/v2")
    suspend fun getSettings(@Query("app") app: String): ServerResult<SettingsApiModel>

}
