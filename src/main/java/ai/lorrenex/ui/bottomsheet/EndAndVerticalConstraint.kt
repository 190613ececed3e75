/*
 * Stateless constraint block that anchors an element to the parent's end edge and centres it
 * vertically, the same links EndToParentEndConstraint sets.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import kotlin.jvm.internal.Lambda

private object EndAndVerticalConstraint : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}
