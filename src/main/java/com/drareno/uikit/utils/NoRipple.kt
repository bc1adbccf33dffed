/*
 * Small Compose layout helpers: a click modifier that draws no press indication, and spacers that
 * add either a fixed gap or all leftover space along the main axis of the enclosing Column or Row.
 */
package com.drareno.uikit.utils

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.unit.Dp

fun Modifier.noRippleClickable(onClick: () -> Unit = {}): Modifier = composed {
	// Remembered so the same interaction source survives recompositions of this composed modifier.
	val interactionSource = remember { MutableInteractionSource() }
	then(
		clickable(
			interactionSource = interactionSource,
			indication = null,
			onClick = { onClick() }
		)
	)
}

@Composable
fun ColumnScope.Space(value: Dp) {
	Spacer(
		modifier = Modifier.height(value)
	)
}

@Composable
fun RowScope.Space(value: Dp) {
	Spacer(
		modifier = Modifier.width(value)
	)
}

/**
 * Weight 1f makes the spacer take all leftover space, and several expanders in one Row share it
 * evenly.
 */
@Composable
fun RowScope.Expander() {
	Spacer(
		modifier = Modifier.weight(weight = 1f)
	)
}

@Composable
fun ColumnScope.Expander() {
	Spacer(
		modifier = Modifier.weight(weight = 1f)
	)
}
