package com.drareno.uikit.controls

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.drareno.uikit.Screen
import com.drareno.uikit.LocalTransition

/**
 * Subclasses supply Content and Controls; View places both in OverlapTopDialog with the transition
 * read from LocalTransition.
 */
abstract class OverlapTopDialogScreen : Screen() {

    @Composable
    override fun View() {
        OverlapTopDialog(
            transition = LocalTransition.current,
            content = { Content(this) }
        ) { Controls(this) }
    }

    @Composable
    abstract fun Content(scope: ColumnScope)

    @Composable
    abstract fun Controls(scope: BoxScope)
}
