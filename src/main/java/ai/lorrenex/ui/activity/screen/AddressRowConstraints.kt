/*
 * Constraint block that places a composable 32 dp below the bottom of the given address row
 * reference, inset 12 dp from the parent's start edge.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AddressRowConstraints(
    private val addressRow: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(addressRow.bottom, margin = 32.dp)
        constrainAs.start.linkTo(constrainAs.parent.start, margin = 12.dp)
    }
}
