/*
 * Pins an item to the parent's end and centres it vertically; the body matches
 * ConstrainEndTopBottom.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainEndToParent : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope) = with(constrainAs)
    {
        end.linkTo(parent.end)
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
    }
}
