/*
 * Stateless constraint block that pins only an element's bottom edge to its parent's bottom,
 * leaving the other sides unconstrained.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import kotlin.jvm.internal.Lambda

private object BottomToParentConstraint : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            bottom.linkTo(parent.bottom)
        }
    }
}
