/*
 * Draws a shadow strip over a composable's content. When the flag is set, an 8 dp band is painted
 * along the top edge, fading from 10% black to transparent, or along the bottom edge, fading the
 * other way; otherwise only the content is drawn.
 */
package com.drareno.uikit.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Позволяет добавить градиентную тень к межобработчику [Modifier].
 *
 * @param isScrollActive активировать видимость тени.
 * @param shadowAnchor якорь тени [ShadowAnchor].
 */
fun Modifier.drawFade(
    isScrollActive: Boolean,
    shadowAnchor: ShadowAnchor
) =  drawWithContent {
    // Content is drawn first so that the shadow rectangle lands on top of it rather than
    // underneath.
    drawContent()

    if (isScrollActive) {
        // Converted with the current density, so 8 dp at density 2 gives 16 px.
        val shadowHeight = 8.dp.toPx()

        when (shadowAnchor) {
            ShadowAnchor.Top -> {
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.1f),
                            Color.Transparent,
                        ),

                        startY = 0f,
                        endY = shadowHeight,
                    ),
                    topLeft = Offset.Zero,
                    size = Size(width = size.width, shadowHeight)
                )
            }

            ShadowAnchor.Bottom -> {
                // The gradient and the rectangle both start at height minus shadow height; for a
                // 100 px view with a 16 px shadow the band covers 84 to 100.
                drawRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.1f),
                        ),

                        startY = size.height - shadowHeight,
                        endY = size.height,
                    ),
                    topLeft = Offset(0f, size.height - shadowHeight),
                    size = Size(width = size.width, shadowHeight)
                )
            }
        }
    }
}
