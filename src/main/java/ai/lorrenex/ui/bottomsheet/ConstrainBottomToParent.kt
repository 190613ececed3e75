/*
 * Pins only the item's bottom edge to the parent's bottom; other edges stay unconstrained.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainBottomToParent : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope): Unit = constrainAs.bottom.linkTo(constrainAs.parent.bottom)
}
