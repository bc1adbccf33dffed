/*
 * Context extension properties that read the secure Android ID and the installed app's version
 * name from the package manager.
 */
package com.drareno.system

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

val Context.androidId: String
    get() = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

val Context.appVersion: String
    get() {
        // Android 13 and later need the flags object, while older releases take the deprecated int
        // overload.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }

        // A package with no version name yields an empty string.
        return packageInfo.versionName ?: ""
    }
