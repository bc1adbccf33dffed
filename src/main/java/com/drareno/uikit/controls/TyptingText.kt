package com.drareno.uikit.controls

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit
import kotlinx.coroutines.delay

/**
 * Each text takes length × delayMillis to type, a 1000 ms pause, then length × delayMillis to
 * delete. For example, "Hello" at 100 ms takes 500 + 1000 + 500 = 2000 ms before the next text
 * starts.
 */
@Composable
fun TypingText(
    texts: List<String>,
    modifier: Modifier = Modifier,
    delayMillis: Long = 100,
    loop: Boolean = true,
    fontSize: TextUnit = 16.sp, // Default font size
    fontWeight: FontWeight? = LocalTextStyle.current.fontWeight,
    lineHeight: TextUnit = LocalTextStyle.current.lineHeight,
    color: Color = LocalTextStyle.current.color,
) {
    // A new list starts again from its first text.
    val currentTextIndex = remember(texts) { mutableIntStateOf(0) }
    val displayedText = remember { mutableStateOf("") }
    val isTyping = remember { mutableStateOf(true) }

    // Blinking cursor animation
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // Fades from 0 to 1 in 300 ms and back, so each blink takes 600 ms.
    val cursorAlpha by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(300, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ), label = ""
    )

    // Typing and deleting logic
    LaunchedEffect(texts) {
        // Shows the cursor again whenever the effect restarts.
        isTyping.value = true
        while (true) {
            // texts must not be empty, or this read throws.
            val text = texts[currentTextIndex.intValue]

            if (isTyping.value) {
                // Typing animation
                displayedText.value = ""
                // For an empty text this range is empty, so nothing is typed.
                for (i in 1..text.length) {
                    displayedText.value = text.substring(0, i)
                    delay(delayMillis)
                }

                // With loop off, the first text stays fully shown and the cursor is hidden.
                if (displayedText.value == text && !loop) {
                    isTyping.value = false
                    break
                }

                // Pause before deleting
                delay(1000)

                // Deleting animation
                for (i in text.length - 1 downTo 0) {
                    // Ends at i = 0, so the next text starts from an empty string. "Hello" goes
                    // through five steps, "Hell" down to "".
                    displayedText.value = text.substring(0, i)
                    delay(delayMillis)
                }
            }

            if (!loop) {
                isTyping.value = false
                break
            }

            // Move to the next text in the list (loop through the list)
            currentTextIndex.intValue = (currentTextIndex.intValue + 1) % texts.size
        }
    }

    // UI: Row with text and cursor, aligned to match the text height
    Row(
        modifier = modifier.height(IntrinsicSize.Max), // Ensure Row's height matches the Text
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Displayed text with dynamic size, weight, and line height
        Text(
            text = displayedText.value,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            lineHeight = lineHeight,
            maxLines = 1,
            modifier = Modifier
        )

        // Blinking cursor aligned to text height
        if (isTyping.value) {
            // The Row's IntrinsicSize.Max height lets fillMaxHeight match the cursor to the text's
            // height.
            Box(
                modifier = Modifier
                    .padding(start = 2.dp) // Space between text and cursor
                    .alpha(cursorAlpha)
                    .background(color)
                    .fillMaxHeight()
                    .width(2.dp) // Width of the cursor
            )
        }
    }
}

@Preview
@Composable
fun TypingTextPreview() {
    TypingText(
        listOf("Hello", "World", "!")
    )
}
