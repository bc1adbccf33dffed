package com.drareno.uikit.controls

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun BottomSheetHandle(
    modifier: Modifier = Modifier
) {
    // Padding comes before background, so the 10dp gap stays transparent. The 3dp radius is half
    // the 6dp height, which fully rounds the ends.
    Box(
        modifier = modifier
            .padding(top = 10.dp)
            .size(width = 48.dp, height = 6.dp)
            .background(
                color = Color(0x14000000),
                shape = RoundedCornerShape(3.dp)
            )
    )
}
