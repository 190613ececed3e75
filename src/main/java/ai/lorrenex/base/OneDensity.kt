/*
 * Compose Density built from given values whose sp-dp conversions scale only by fontScale.
 */
package ai.lorrenex.base

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Density with a fixed density and font scale
 */
class OneDensity(
    override val density: Float,
    override val fontScale: Float
) : Density {

    /**
     * 14sp at fontScale 1.5 gives 21dp; Em values throw.
     */
    override fun TextUnit.toDp(): Dp = if (this.type == TextUnitType.Sp) {
        (this.value * fontScale).dp
    } else throw IllegalStateException("Only Sp can convert to Px")

    /**
     * Inverse of toDp: 21dp at fontScale 1.5 gives 14sp.
     */
    override fun Dp.toSp(): TextUnit = (this.value / fontScale).sp
}
