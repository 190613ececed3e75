/*
 * Constraint block for the middle column of a row. It is centered vertically in the parent and
 * spans from 8 dp after the coin image's end to 12 dp before the coin balances text's start.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

internal class CoinBalancesConstraints(
    private val coinImage: ConstrainedLayoutReference,
    private val coinBalancesText: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.start.linkTo(coinImage.end, margin = 8.dp)
        constrainAs.end.linkTo(coinBalancesText.start, margin = 12.dp)
        // fillToConstraints sets the width to the space between the two horizontal anchors.
        constrainAs.width = Dimension.fillToConstraints
    }
}
