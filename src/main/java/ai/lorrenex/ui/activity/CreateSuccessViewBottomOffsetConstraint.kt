/*
 * Builds a ConstraintLayout rule that pins a composable's bottom above the parent's bottom by a
 * fixed 12dp plus a caller-given height, and centers it horizontally.
 */
package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraint for bottom layout relationship
 * Single responsibility: Constrain bottom with offset from parent
 */
internal class CreateSuccessViewBottomOffsetConstraint(
    private val bottomHeight: Float
) : (ConstrainScope) -> Unit {
    
    override fun invoke(constrainAs: ConstrainScope) = constrainBottomWithOffset(constrainAs)
    
    private fun constrainBottomWithOffset(constrainAs: ConstrainScope) {
        // The margin grows with bottomHeight, read as dp: a bottomHeight of 40f gives 52dp.
        constrainAs.bottom.linkTo(constrainAs.parent.bottom, margin = 12.dp + bottomHeight.dp)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
