/*
 * Places a header above content and slides the header up as nested scroll events arrive, tracking
 * a pixel offset clamped between zero and the header's measured height. The NestedScrollConnection
 * changes that offset and consumes scroll before or after the content scrolls, depending on
 * direction and postScroll. The offset divided by the height gives a fraction that moves the
 * header and sets the content's top margin, so the content follows the header's bottom edge. The
 * header must be placed once before the offset has any room to move.
 */
package com.drareno.uikit.controls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.drareno.uikit.utils.ifThen

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Collapsable Header that can overlap the content and offset on scroll
 * @param modifier applied to root
 * @param behaviour Scroll - header will offset by scrolling, otherwise the header stays on top
 * @param isCollapsedInitially header starts fully offset once it has been measured
 * @param postScroll downward scroll expands the header only with what the content left unconsumed
 */
@Composable
fun CollapsableHeader(
    behaviour: HeaderBehaviour,
    isCollapsedInitially: Boolean = false,
    modifier: Modifier = Modifier,
    postScroll: Boolean = true,
    onCollapsed: (Boolean) -> Unit = {},
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    val toolBarHeight = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    // The lambda reads toolBarHeight when it is called, not when it is remembered, so it always
    // returns the latest measured height in pixels.
    val getScrollMaxOffset = remember(density) {{
        density.run { toolBarHeight.value.toPx() }
    }}
    val offsetByScroll = rememberSaveable {
        mutableFloatStateOf(0f) }
    // The collapsed fraction is recomputed on each recomposition; for example, an offset of 120px
    // over a 200px header gives 0.6.
    val offsetPercent = rememberUpdatedState(
        newValue = offsetByScroll.floatValue / getScrollMaxOffset())
    // This is saved so the initial collapse happens once, at the first placement, and is not
    // repeated after the state is restored.
    val initIsCollapsed = rememberSaveable { mutableStateOf(isCollapsedInitially) }
    val currentOnCollapsed = rememberUpdatedState(onCollapsed)

    // Keyed on Unit, so it runs once. It reads the callback through rememberUpdatedState to always
    // call the newest one. distinctUntilChanged fires the callback only when the fraction crosses
    // 0.98.
    LaunchedEffect(Unit) {
        snapshotFlow {
            offsetPercent.value > .98f
        }
            .distinctUntilChanged()
            .onEach {
                currentOnCollapsed.value(it)
            }
            .launchIn(this)
    }

    val nestedScrollConnection = remember(postScroll, getScrollMaxOffset) {
        object : NestedScrollConnection {

            override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset {
                val maxOffset = getScrollMaxOffset()

                if(postScroll) {
                    if (available.y > 0) {
                        // Downward scroll has a positive y, so it lowers the offset and expands
                        // the header. For example, an offset of 50 with 30 left over becomes 20.
                        offsetByScroll.floatValue = (offsetByScroll.floatValue + available.y * -1)
                            .coerceIn(0f, maxOffset)

                        return Offset(0f, available.y)
                    }
                }

                return Offset.Zero
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {

                val maxOffset = getScrollMaxOffset()

                if(available.y < 0) {
                    // When the header is fully hidden, upward scroll is passed straight through to
                    // the content.
                    val isCompletelyOffset = offsetByScroll.floatValue == maxOffset

                    if(isCompletelyOffset) return Offset.Zero
                }

                if(available.y > 0) {
                    // When the header is fully shown, downward scroll is left for the content.
                    val isEmpty = offsetByScroll.floatValue == 0f

                    if(isEmpty) return Offset.Zero
                }

                // Downward scroll is left to onPostScroll
                if(postScroll) {
                    if (available.y > 0) {
                        return Offset.Zero
                    }
                }

                // The header absorbs the scroll before the content sees it. For example, starting
                // at offset 0 with a maximum of 200, an upward drag of -50 gives an offset of 50,
                // and the whole -50 is consumed.
                offsetByScroll.floatValue = (offsetByScroll.floatValue + (-1 * available.y))
                    .coerceIn(0f, maxOffset)

                return Offset(0f, available.y)
            }
        }
    }

    ConstraintLayout(
        modifier = modifier
            .clipToBounds()
            .nestedScroll(nestedScrollConnection)
    ) {
        val (toolBar, contentRef) = createRefs()

        // The same value is used as the header's y offset and as the content's top margin, so the
        // gap between them stays closed while the header slides.
        val toolBarOffset = -(toolBarHeight.value * offsetPercent.value)

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxWidth().constrainAs(toolBar) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
                .onPlaced { coordinates ->
                    toolBarHeight.value = density.run { coordinates.size.height.toDp() }
                    // The header's height is only known here, so the first collapse to the maximum
                    // offset has to wait until this placement.
                    if (initIsCollapsed.value) {
                        offsetByScroll.floatValue = getScrollMaxOffset()
                        initIsCollapsed.value = false
                    }
                }
                .ifThen(behaviour == HeaderBehaviour.Scroll) {
                    offset(x = 0.dp, y = toolBarOffset)
                }
        ) {
            header()
        }

        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.fillMaxWidth().constrainAs(contentRef) {
                top.linkTo(toolBar.bottom, margin = toolBarOffset)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                // The content stretches from the header's shifted bottom edge to the parent's
                // bottom, so it grows as the header collapses.
                height = Dimension.fillToConstraints
                width = Dimension.fillToConstraints
            }
        ) {
            content()
        }
    }
}
