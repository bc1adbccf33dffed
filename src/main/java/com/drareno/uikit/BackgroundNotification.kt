/*
 * Holds a notification's message and actions, plus a flag for whether it is shown.
 */
package com.drareno.uikit

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class BackgroundNotification(
    val message: String,
    val actions: List<NotificationAction>,
    val isShown: MutableState<Boolean> = mutableStateOf(false),
)
