/*
 * Builds a ConstraintLayout rule that places a composable 24dp below the bottom of the given
 * background image, centered horizontally in the parent.
 */
package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constraint for top below background relationship
 * Single responsibility: Constrain top below background image with offset
 */
internal class CreateSuccessViewTopBelowBackgroundConstraint(
    private val backgroundImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    
    override fun invoke(constrainAs: ConstrainScope) = constrainTopBelowBackground(constrainAs)
    
    private fun constrainTopBelowBackground(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(backgroundImage.bottom, margin = 24.dp)
        // Linking both start and end to the parent centers the item horizontally rather than
        // pinning it to one side.
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
