/*
 * Contract for a composable widget drawn with a caller-supplied modifier.
 */
package com.drareno.newversion_api

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

interface NewVersionWidgetActions {

    @Composable
    fun Render(modifier: Modifier)

}
