/*
 * Shows a themed, full-width outlined text input inside a Column, and the caller owns the text
 * through value and onValueChange. The label, placeholder and supporting hint slots are filled
 * only when their strings have content; otherwise they are passed as null. Text, cursor, border,
 * label and supporting-text colors all come from the current MaterialTheme color scheme, and
 * textColor is applied to the typed text.
 */
package com.drareno.uikit.controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp

/**
 * The field is controlled: it displays only value, and a keystroke changes nothing on screen until
 * the caller passes the new string back. The default focusRequester is remembered inside this
 * call, so code outside can move focus here only by passing its own requester.
 */
@Composable
fun EditField(
    modifier: Modifier = Modifier,
    label: String = "",
    hint: String = "",
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    singleLine: Boolean = false,
    minLines: Int = 1,
    maxLines: Int = Int.MAX_VALUE,
    trailing: @Composable (() -> Unit)? = null,
    leading: @Composable (() -> Unit)? = null,
    focusRequester: FocusRequester = remember { FocusRequester() },
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    placeholder: String = ""
) {
    // The scheme is read once and shared by the colors object and the placeholder below.
    val colors = MaterialTheme.colorScheme

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // fillMaxWidth stretches the field to the width that the caller's modifier gives the
        // Column. Attaching the requester lets requestFocus() on it focus this field.
        val extraModifier = Modifier.fillMaxWidth()
            .focusRequester(focusRequester)

        // The transformation is applied only once there is text, so the empty field shows its placeholder as is
        val visualTransformationLocal =
            if(value.isEmpty()) {
                VisualTransformation.None
            } else visualTransformation
        // The 16.sp size overrides bodyLarge so typed text matches the placeholder, which is also
        // 16.sp.
        val textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = textColor,
            fontSize = 16.sp
        )

        // Using textColor for both focused and unfocused states keeps the text color unchanged
        // when focus moves. The error colors apply only while isError is true.
        val colorsLocal = OutlinedTextFieldDefaults.colors(
            // Set color of text while editing
            focusedTextColor =
                textColor,
            unfocusedTextColor =
                textColor,

            // Set color of cursor
            cursorColor =
                colors.primary,

            // Set color of border normal & focused states
            focusedBorderColor =
                colors.primary,
            unfocusedBorderColor =
                colors.outline,
            errorBorderColor =
                colors.error,

            // Color when persistent label of TextField is focused/not focused.
            focusedLabelColor = colors.primary,
            unfocusedLabelColor = colors.onSurfaceVariant,

            focusedSupportingTextColor = colors.onSurfaceVariant,
            unfocusedSupportingTextColor = colors.onSurfaceVariant,
            errorSupportingTextColor = colors.error,
        )
        // An empty label gives null, so no label is drawn. The hint uses isNotBlank, so a
        // whitespace-only hint also hides the supporting text. A null interactionSource lets the
        // field create its own.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = extraModifier,
            enabled = true,
            readOnly = false,
            textStyle = textStyle,
            label = if(label.isNotEmpty()) {
                { Text(text = label) }
            } else null,
            // Add the placeholder where TypingText shows all hints in a list
            placeholder = if(placeholder.isNotEmpty()) {
                {
                    // The list holds only the one placeholder, and loop is false.
                    TypingText(
                        texts = listOf(placeholder),
                        loop = false,
                        fontSize = 16.sp,
                        color = colors.onSurfaceVariant
                    )
                }
            } else null,
            leadingIcon = leading,
            trailingIcon = trailing,
            prefix = null,
            suffix = null,
            supportingText = if(hint.isNotBlank()) {
                { Text(text = hint) }
            } else null,
            isError = isError,
            visualTransformation = visualTransformationLocal,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            interactionSource = null,
            shape = MaterialTheme.shapes.medium,
            colors = colorsLocal
        )
    }
}
