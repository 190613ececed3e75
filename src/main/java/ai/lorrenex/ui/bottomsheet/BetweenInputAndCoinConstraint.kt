/*
 * Constraint block that places an element in the horizontal gap between inputValueTF and
 * coinNameText, aligned to the input field's top and bottom edges rather than the parent's.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import kotlin.jvm.internal.Lambda

private class BetweenInputAndCoinConstraint(
    val inputValueTF: ConstrainedLayoutReference,
    val coinNameText: ConstrainedLayoutReference,
) : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(inputValueTF.end)
            end.linkTo(coinNameText.start)
            // The vertical links follow inputValueTF, so the element stays level with the field
            // even when the parent is taller.
            top.linkTo(inputValueTF.top)
            bottom.linkTo(inputValueTF.bottom)
        }
    }
}
