/*
 * Showcase draws a horizontal deck of cards. The selected card sits in front, the next ones are
 * stacked to its right, smaller and tinted toward a back colour, and the previous card waits off
 * screen to the left. Horizontal drags add to offsetX and snap animatedOffset to it. The derived
 * dragPercent then drives the offset, scale, alpha and colour of every card. When a drag ends past
 * a quarter of the page width, the card animates fully out, then selectedIndex changes, which
 * resets both offsets through their remember keys and rebuilds visibleItems. The preview feeds it
 * integers and appends more as the end comes into view.
 */
package com.drareno.uikit.controls

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * items must not be empty, because building visibleItems calls items.last() and takes indices
 * modulo items.size. looped only decides whether a rightward drag is allowed while the first item
 * is selected.
 */
@Composable
fun <Item> Showcase(
    items: List<Item>,
    visibleCount: Int,
    pageWidth: Dp,
    pageHeight: Dp,
    frontColor: Color,
    backColor: Color,
    modifier: Modifier = Modifier,
    selectedItem: Item? = null,
    onItemSelected: (Item) -> Unit = {},
    contentPadding: PaddingValues = PaddingValues(),
    pageOffset: Dp = 65.dp,
    looped: Boolean = false,
    scaleStep: Float = .1f,
    onItem: @Composable ShowcaseScope.(Item) -> Unit
) {
    // The layout-direction-aware start padding is converted to pixels so that the previous card
    // can be parked beyond the padding as well as the page width.
    val paddingStartPx = with(LocalDensity.current) {
        contentPadding.calculateStartPadding(LocalLayoutDirection.current).toPx()
    }
    val pageWidthPx = with(LocalDensity.current) {
        pageWidth.toPx()
    }
    // indexOf gives -1 for a null or absent selectedItem, which is coerced to 0. The state has no
    // key, so only the first value of selectedItem is read.
    val selectedIndex = remember { mutableIntStateOf(items.indexOf(selectedItem).coerceAtLeast(0)) }
    val scope = rememberCoroutineScope()
    // offsetX is keyed on the selected index, so every selection change gives a fresh zero offset.
    val offsetX = remember(selectedIndex.intValue) {
        mutableFloatStateOf(0f)
    }
    // animatedOffset is keyed the same way, so the new front card starts at rest rather than at
    // the end of the previous animation.
    val animatedOffset = remember(selectedIndex.intValue) {
        Animatable(0f)
    }
    // dragPercent is the dragged fraction of a page, clamped to -1..1, and negative means dragging
    // left toward the next item. For example, a 480 px page with an offset of -120 px gives -0.25.
    val dragPercent by rememberUpdatedState(
        (animatedOffset.value / pageWidthPx).coerceIn(-1f, 1f)
    )

    // The item before the selection comes first, followed by the selected one and the rest, wrapping around
    val visibleItems = remember(selectedIndex.intValue, items) {
        // The list holds visibleCount + 2 entries: the previous item, the selected one,
        // visibleCount - 1 stacked items and one hidden item at the back. With items 1..10, index
        // 0 and visibleCount 4, it is [10, 1, 2, 3, 4, 5]. Short lists wrap and repeat items.
        mutableListOf<Item>().apply {
            if (selectedIndex.intValue == 0) {
                add(items.last())
            } else {
                add(items[selectedIndex.intValue - 1])
            }
            var index = selectedIndex.intValue
            while (size < visibleCount + 2) {
                add(items[index])
                index++
                index %= items.size
            }
        }
    }
    Box(
        modifier = modifier.pointerInput(selectedIndex.intValue, items) {
            detectHorizontalDragGestures(onDragEnd = {
                scope.launch {
                    // Switch the page only when dragged farther than a quarter of its width
                    if (abs(offsetX.floatValue) > pageWidthPx / 4) {
                        // The card finishes moving a full page width in the drag direction over
                        // 300 ms before the index changes.
                        animatedOffset.animateTo(
                            if (offsetX.floatValue < 0) -pageWidthPx else pageWidthPx,
                            animationSpec = tween(300)
                        )
                        // After animateTo, dragPercent is -1 or 1. Negative moves to the next item
                        // and wraps with modulo. Positive moves back, wrapping from 0 to
                        // lastIndex.
                        selectedIndex.intValue = if (dragPercent < 0) {
                            (selectedIndex.intValue + 1) % items.size
                        } else {
                            if (selectedIndex.intValue == 0) {
                                items.lastIndex
                            } else {
                                selectedIndex.intValue - 1
                            }
                        }
                        // The callback runs after the index change, which has already swapped in
                        // new zeroed offset states.
                        onItemSelected(items[selectedIndex.intValue])
                    } else {
                        // A short drag springs back to zero, and offsetX is cleared so the next
                        // drag starts from rest.
                        animatedOffset.animateTo(0f, animationSpec = tween(300))
                        offsetX.floatValue = 0f
                    }
                }
            }) { _, dragAmount ->
                if (!(dragAmount > 0 && selectedIndex.intValue == 0 && !looped) || offsetX.floatValue < 0) {
                    // A drag is accepted unless it goes right on the first item without looping.
                    // Once offsetX is negative it is always accepted, so a left drag can be
                    // reversed. Raw pixels accumulate in offsetX, and animatedOffset snaps to it
                    // so the cards follow the finger.
                    scope.launch {
                        offsetX.floatValue += dragAmount
                        animatedOffset.snapTo(offsetX.floatValue)
                    }
                }
            }
        }.padding(contentPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // zIndex is size / index, so earlier cards draw above later ones. The previous card at
        // index 0 gets a float division by zero, which is Infinity, so it draws on top.
        visibleItems.forEachIndexed { index, item ->
            Box(
                modifier = when (index) {
                    // The previous card rests at -(width + padding) and reaches 0 as dragPercent
                    // reaches 1. For example, 480 + 40 px at 0.5 gives -260.
                    0 -> Modifier.offset {
                        IntOffset(
                            (-(pageWidthPx + paddingStartPx) + (dragPercent * (pageWidthPx + paddingStartPx)).toInt()).coerceAtMost(0f)
                                .roundToInt(),
                            0
                        )
                    }

                    // Dragging left moves the front card with the finger plus a share of the
                    // padding. Dragging right moves it toward the first stacked slot by pageOffset
                    // * dragPercent and shrinks it by scaleStep.
                    1 -> Modifier.offset {
                        IntOffset(
                            if (dragPercent < 0) {
                                animatedOffset.value.toInt() + (paddingStartPx * dragPercent).roundToInt()
                            } else {
                                (pageOffset * dragPercent.coerceAtMost(1f)).toPx().toInt()
                            }, 0
                        )
                    }.scale(
                        if (dragPercent > 0)
                            1f - dragPercent * scaleStep
                        else
                            1f
                    )

                    else -> Modifier
                        .offset {
                            // A stacked card sits at (index - 1) * pageOffset and shifts one step
                            // with the drag, clamped between the previous slot and twice its own.
                            // With 130 px steps, index 2 and dragPercent -1, it moves to 0, the
                            // front position. Its scale is 1 - 0.1 + 0.1 = 1.
                            IntOffset(
                                ((index - 1) * pageOffset.toPx()
                                    .roundToInt() + (pageOffset.toPx()
                                    .roundToInt() * dragPercent).toInt()).coerceIn(
                                    (index - 2) * pageOffset.toPx()
                                        .roundToInt(),
                                    (index - 1) * pageOffset.toPx()
                                        .roundToInt() * 2
                                ), 0
                            )
                        }
                        .scale(
                            ((1f - (index - 1) * scaleStep) - dragPercent * scaleStep).coerceAtMost(
                                (1f - (index - 1) * scaleStep) * 2f
                            )
                        )
                        .alpha(
                            when (index) {
                                // The hidden back card fades in only while dragging left, with
                                // alpha equal to |dragPercent|.
                                visibleCount + 1 -> {
                                    if (dragPercent == 0f || dragPercent >= 0)
                                        0f
                                    else
                                        abs(dragPercent)
                                }

                                // The last visible card fades out while dragging right, since it
                                // moves into the hidden slot.
                                visibleCount -> {
                                    if (dragPercent > 0)
                                        1f - abs(dragPercent)
                                    else
                                        1f
                                }

                                else -> 1f
                            }
                        )
                }.zIndex(visibleItems.size.toFloat() / index),
                contentAlignment = Alignment.TopStart
            ) {
                // Each slot darkens by 1/visibleCount. With visibleCount 4, index 3 and no drag,
                // the offset is 0.5. The hidden card stays at 0.75, and the previous card uses
                // frontColor.
                val colorOffset = if (index < 1) .0f else {
                    if (index <= visibleCount) {
                        val portion = 1f / visibleCount
                        dragPercent * portion + (index - 1) * portion
                    } else {
                        .75f
                    }
                }
                // With a single visible card, every card keeps frontColor.
                val currentColor = if (visibleCount == 1) {
                    frontColor
                } else {
                    colorByOffset(
                        frontColor = frontColor,
                        endColor = backColor,
                        value = colorOffset
                    )
                }
                // Each item gets a page-sized box, and its content reads the computed tint through
                // ShowcaseScope.
                Box(modifier = Modifier.size(pageWidth, pageHeight), contentAlignment = Alignment.Center) {
                    ShowcaseScope(currentColor = currentColor).onItem(item)
                }
            }
        }
    }
}

/**
 * This is a linear blend: value 0 gives frontColor and value 1 gives endColor.
 */
private fun colorByOffset(
    frontColor: Color,
    endColor: Color,
    value: Float
): Color = lerp(frontColor, endColor, value)

/**
 * The preview shows ten numbered cards, with the selection held outside the component.
 */
@Preview
@Composable
fun RocketShowcaseExample() {
    val rockets = remember { mutableStateOf(List(10) { it + 1 }) }
    // This holds the item value, not its index, and Showcase finds the position with indexOf.
    val selectedRocket = remember { mutableIntStateOf(rockets.value.first()) }
    Showcase(
        items = rockets.value,
        visibleCount = 4,
        pageWidth = 240.dp,
        pageHeight = 320.dp,
        frontColor = Color.White,
        backColor = Color.Gray,
        modifier = Modifier.fillMaxWidth(),
        selectedItem = selectedRocket.intValue,
        onItemSelected = {
            selectedRocket.intValue = it
        },
        contentPadding = PaddingValues(start = 20.dp)
    ) { item ->
        Box(
            modifier = Modifier
                .size(239.dp, 320.dp)
                .background(
                    currentColor,
                    RoundedCornerShape(32.dp)
                ), contentAlignment = Alignment.Center
        ) {
            Text(text = "$item", color = Color.Black)
        }
        // Append ten more items once the last one is shown
        if (item == rockets.value.last()) {
            // The effect runs once while the last card is composed, and the new numbers continue
            // from the current size, for example 11..20. The changed list rebuilds visibleItems.
            LaunchedEffect(Unit) {
                rockets.value = rockets.value + (1..10).map { rockets.value.size + it }
            }
        }
    }
}
