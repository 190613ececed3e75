/*
 * Constraint block for the amount input field, which spans from the parent's start to 95dp short
 * of its end and is centred vertically in the parent.
 */
package ai.lorrenex.ui.bottomsheet

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension
import kotlin.jvm.internal.Lambda

private object InputFieldConstraint : Lambda<Unit>(1),
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start)
            end.linkTo(parent.end, margin = 95.dp)
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
            // fillToConstraints stretches the width across that span, leaving 95dp at the end for
            // elements linked beside the field.
            this.width = Dimension.fillToConstraints
        }
    }
}
