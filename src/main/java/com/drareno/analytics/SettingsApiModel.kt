/*
 * Server settings decoded by kotlinx serialization; absent fields default to empty strings and
 * zero.
 */
package com.drareno.analytics

import kotlinx.serialization.Serializable

@Serializable
internal data class SettingsApiModel(
    val appVersion: String = "",
    val downloadFile: String = "",
    val versionCode: Int = 0,
)
