/*
 * Publishes whether the soft keyboard is open as Compose state, re-evaluated on each global layout
 * of the current view, with the listener removed when the composition leaves.
 */
package com.drareno.uikit.utils

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalView

@Composable
fun keyboardAsState(): State<Keyboard> {
	val view = LocalView.current
	return produceState(initialValue = Keyboard.Closed) {
		val onGlobalListener = ViewTreeObserver.OnGlobalLayoutListener {
			val r = Rect()
			view.getWindowVisibleDisplayFrame(r)
			val screenHeight: Int = view.rootView.height
			// Root height minus the visible frame's bottom, e.g. root 2000 px with visible bottom
			// 1200 gives 800, above 300, so Opened.
			val keypadHeight: Int = screenHeight - r.bottom
			// Treat the keyboard as open once it covers more than 15% of the root view
			value = if (keypadHeight > screenHeight * 0.15) {
				Keyboard.Opened
			} else {
				Keyboard.Closed
			}
		}
		view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalListener)
		awaitDispose {
			view.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalListener)
		}
	}
}
