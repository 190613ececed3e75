/*
 * Constraint block that centres an element horizontally between the end of balanceText and the
 * start of balanceMaxText, and vertically within the parent.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import kotlin.jvm.internal.Lambda

private class BalanceTextConstraint(
    val balanceText: ConstrainedLayoutReference,
    val balanceMaxText: ConstrainedLayoutReference,
) : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // With both horizontal sides linked and the default width, the element sits centred in
            // the gap between the two references.
            start.linkTo(balanceText.end)
            end.linkTo(balanceMaxText.start)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
