/*
 * Analytics contract: suspending setup for an app type, plus a version-update query.
 */
package com.drareno.analytics_api

interface AnalyticsActions {
    suspend fun setup(app: AppType)
    fun getNewAppVersion(): NewAppVersion
}
