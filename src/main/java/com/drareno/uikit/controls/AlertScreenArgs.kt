/*
 * Holds the arguments for an alert: the question text, confirm and close callbacks, button labels,
 * accessibility descriptions and display flags. They are bound to AlertScreen through ScreenArgs.
 */
package com.drareno.uikit.controls

import com.drareno.uikit.ScreenArgs
import kotlin.reflect.KClass

class AlertScreenArgs(
    val question: String,
    val onConfirm: () -> Unit,
    val onClose: () -> Unit = {},
    val isDangerous: Boolean = false,
    val title: String? = null,
    val confirmButtonText: String = "Ok",
    val cancelButtonText: String = "Отмена",
    val showCancelButton: Boolean = true,
    val onDismiss: (() -> Unit)? = null,
    val contentDescription: String? = null,
    val confirmButtonContentDescription: String? = null,
    val cancelButtonContentDescription: String? = null,
) : ScreenArgs{
    // Every instance names AlertScreen; callers cannot pick another screen class.
    override val screen: KClass<AlertScreen> = AlertScreen::class
}
