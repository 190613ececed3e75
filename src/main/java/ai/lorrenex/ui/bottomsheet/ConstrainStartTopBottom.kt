/*
 * Pins an item to the parent's start and centres it vertically by linking both top and bottom to
 * the parent.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainStartTopBottom : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope) = with(constrainAs)
    {
        start.linkTo(parent.start)
        bottom.linkTo(parent.bottom)
        top.linkTo(parent.top)
    }
}
