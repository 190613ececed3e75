/*
 * Places an item horizontally in the gap between inputValueTextField's end and coinNameText's
 * start.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConstrainBetweenInputAndCoinName(private val inputValueTextField: ConstrainedLayoutReference, private val coinNameText: ConstrainedLayoutReference) : (ConstrainScope) -> Unit
{
    override fun invoke(constrainAs: ConstrainScope) = with(constrainAs)
    {
        start.linkTo(inputValueTextField.end)
        end.linkTo(coinNameText.start)
        // The vertical links go to the text field, not the parent, so the item centres on that
        // field's own height.
        top.linkTo(inputValueTextField.top)
        bottom.linkTo(inputValueTextField.bottom)
    }
}
