/*
 * Places an item in the gap between balanceText's end and balanceMaxText's start.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainBetweenBalanceTexts(private val balanceText: ConstrainedLayoutReference, private val balanceMaxText: ConstrainedLayoutReference) : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope) = with(constrainAs)
    {
        start.linkTo(balanceText.end)
        end.linkTo(balanceMaxText.start)
        // Linking both top and bottom to the parent centres the item vertically in it.
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
    }
}
