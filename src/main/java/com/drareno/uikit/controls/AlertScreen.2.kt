package com.drareno.uikit.controls

import com.drareno.uikit.Router
import com.drareno.uikit.RouterActon

private const val animationTimer = 300

/**
 * Opens an alert dialog through this router. Defaults mirror AlertScreenArgs, so omitted arguments
 * behave the same either way.
 */
fun Router.question(
    question: String,
    title: String? = null,
    onConfirm: () -> Unit,
    onClose: () -> Unit = {},
    isDangerous: Boolean = false,
    confirmButtonText: String = "Ok",
    cancelButtonText: String = "Отмена",
    showCancelButton: Boolean = true,
    onDismiss: (() -> Unit)? = null,
    contentDescription: String? = null,
    confirmButtonContentDescription: String? = null,
    cancelButtonContentDescription: String? = null
) {
    // Every parameter is forwarded by name, so a new AlertScreenArgs field must also be added
    // here.
    navigate(
        AlertScreenArgs(
            question = question, onConfirm = onConfirm, onClose = onClose, isDangerous = isDangerous,
            title = title, confirmButtonText = confirmButtonText, cancelButtonText = cancelButtonText,
            showCancelButton = showCancelButton, onDismiss = onDismiss, contentDescription = contentDescription,
            confirmButtonContentDescription = confirmButtonContentDescription, cancelButtonContentDescription = cancelButtonContentDescription
        ),
        RouterActon.Add
    )
}
