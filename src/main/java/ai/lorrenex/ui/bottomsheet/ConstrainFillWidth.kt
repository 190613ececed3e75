/*
 * Stretches an item from the parent's start to 95.dp short of the parent's end, centred
 * vertically.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ConstrainFillWidth : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope) = with(constrainAs)
    {
        start.linkTo(parent.start)
        end.linkTo(parent.end, margin = 95.dp)
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        // fillToConstraints makes the width equal the space between the two horizontal anchors, so
        // the end margin reserves that strip.
        width = Dimension.fillToConstraints
    }
}
