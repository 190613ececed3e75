/*
 * Stateless constraint block that pins an element to the parent's start edge and centres it
 * vertically, leaving its end free so its width sets how far it extends.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.constraintlayout.compose.ConstrainScope
import kotlin.jvm.internal.Lambda

private object StartToParentStartConstraint : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            bottom.linkTo(parent.bottom)
            top.linkTo(parent.top)
        }
    }
}
