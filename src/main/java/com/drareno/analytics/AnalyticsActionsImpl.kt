/*
 * Loads server settings for an app and compares their version code with this build's to report
 * whether an update exists; until setup succeeds, the default settings are used.
 */
package com.drareno.analytics

import com.drareno.analytics_api.AnalyticsActions
import com.drareno.analytics_api.AppType
import com.drareno.analytics_api.NewAppVersion

internal class AnalyticsActionsImpl(
    private val analyticsApi: AnalyticsApi,
    private val versionCode: Int,
) : AnalyticsActions {

    private var settings = SettingsApiModel()

    override suspend fun setup(app: AppType) {
        runCatching {
            // A null result or any thrown error keeps the previous settings and is only printed.
            settings = checkNotNull(analyticsApi.getSettings(app.sysName).result)
        }.onFailure { e ->
            e.printStackTrace()
        }
    }

    override fun getNewAppVersion(): NewAppVersion {
        return NewAppVersion(
            versionCode < settings.versionCode,
            settings.downloadFile,
            settings.appVersion
        )
    }
}
