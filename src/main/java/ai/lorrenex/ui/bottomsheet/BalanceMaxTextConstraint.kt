/*
 * Constraint block that places an element just before balanceMaxText horizontally and centres it
 * vertically in the parent.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import kotlin.jvm.internal.Lambda

private class BalanceMaxTextConstraint(
    val balanceMaxText: ConstrainedLayoutReference,
) : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Only the end is linked, so the element sits against balanceMaxText's start edge from
            // the left.
            end.linkTo(balanceMaxText.start)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
