/*
 * Lists two header modes, Overlap and Scroll, as a closed set of choices.
 */
package com.drareno.uikit.controls

enum class HeaderBehaviour {
    Overlap,
    Scroll
}
