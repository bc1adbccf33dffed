/*
 * Coroutine scope for background work that can also post notifications.
 */
package com.drareno.uikit

import kotlinx.coroutines.CoroutineScope

interface BackgroundTaskScope : CoroutineScope {
    fun postNotification(message: String, actions: List<NotificationAction> = emptyList())
}
