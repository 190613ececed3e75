/*
 * Stateless singleton constraint block that centers a composable vertically in its parent and
 * insets it 12 dp from the start edge.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object CoinImageConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start, margin = 12.dp)
    }
}
