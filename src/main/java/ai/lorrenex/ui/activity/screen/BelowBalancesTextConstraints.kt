/*
 * Constraint block that places a composable directly below the balances text, with no margin.
 * Linking both its start and end to the parent centers it horizontally.
 */
package ai.lorrenex.ui.activity.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BelowBalancesTextConstraints(
    private val balancesText: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(balancesText.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
