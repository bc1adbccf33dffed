/*
 * Holds a string value with its start and end positions.
 */
package com.drareno.uikit.controls

class SelectedSentence(
    val value: String,
    val start: Int,
    val end: Int,
)
