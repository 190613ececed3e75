/*
 * Constraint block that puts a composable 4 dp below the coin balances text, with its end edge
 * aligned to that text's end edge.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowBalancesConstraints(
    private val coinBalancesText: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(coinBalancesText.bottom, margin = 4.dp)
        constrainAs.end.linkTo(coinBalancesText.end)
    }
}
