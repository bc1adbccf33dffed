/*
 * Two anchor edges, Top and Bottom, for placing a shadow.
 */
package com.drareno.uikit.utils

enum class ShadowAnchor {
	Top,
	Bottom
}
