/*
 * Singleton constraint block that pins a composable to the parent's top-end corner, inset 12 dp
 * from both the top and end edges.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object TrailingButtonConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top, margin = 12.dp)
        constrainAs.end.linkTo(constrainAs.parent.end, margin = 12.dp)
    }
}
