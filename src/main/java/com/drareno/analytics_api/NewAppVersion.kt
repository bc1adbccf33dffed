/*
 * Holds update-check results; valid only when the file string is non-empty.
 */
package com.drareno.analytics_api

class NewAppVersion(val isAvailable: Boolean, val file: String, val version: String) {
    val isValid = file.isNotEmpty()
}
