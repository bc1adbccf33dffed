package com.drareno.audio

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * Placement step only; measuring has already produced a placeable for each measurable.
 */
class ConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: Map<Measurable, Placeable>
) : (Placeable.PlacementScope) -> Unit {

    /**
     * Positions are computed by the measurer from the constraints.
     */
    override fun invoke(scope: Placeable.PlacementScope): Unit =
        with(measurer) {
            scope.performLayout(
                measurables,
                placeableMap
            )
        }
}
