/*
 * Suspending callback that may first launch the notification permission request, then copies three
 * permission facts from the screen into Compose MutableState holders that composables read.
 */
package com.drareno.reminders

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

// Asks for the notification permission on Android 13+ when it is missing, then re-reads the permission state.
private class PermissionRefreshEffect(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val notificationPermissionGranted: MutableState<Boolean>,
    private val screen: RemindersScreen,
    private val context: Context,
    private val notificationsEnabled: MutableState<Boolean>,
    private val exactAlarmAllowed: MutableState<Boolean>
) : suspend () -> Unit {
        override suspend operator fun invoke() {
            // Below API 33 this runtime permission does not exist, so only the refresh runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationPermissionGranted.value) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
            // launch returns before the user answers, so this reads the state at launch time; each
            // lambda stores one result in its own holder.
            screen.refreshPermissionState(
                context = context,
                updateNotificationPermission = { notificationPermissionGranted.value = it },
                updateNotificationsEnabled = { notificationsEnabled.value = it },
                updateCanScheduleExactAlarms = { exactAlarmAllowed.value = it }
            )
        }
}
