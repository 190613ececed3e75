/*
 * Anchors an item's end to balanceMaxText's start and centres it vertically in the parent; with no
 * start link, it sits flush against balanceMaxText.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainEndOfBalanceMax(private val balanceMaxText: ConstrainedLayoutReference) : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope) = with(constrainAs)
    {
        end.linkTo(balanceMaxText.start)
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
    }
}
