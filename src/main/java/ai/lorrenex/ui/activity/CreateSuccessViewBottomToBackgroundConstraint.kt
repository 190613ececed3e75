package ai.lorrenex.ui.activity

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constraint for bottom to background image relationship
 * Single responsibility: Constrain bottom to background image bottom
 */
internal class CreateSuccessViewBottomToBackgroundConstraint(
    private val backgroundImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    
    override fun invoke(constrainAs: ConstrainScope) = constrainBottomToBackground(constrainAs)
    
    private fun constrainBottomToBackground(constrainAs: ConstrainScope) {
        // Only the bottom is linked vertically, so the view's bottom edge lines up with the
        // background image's bottom.
        constrainAs.bottom.linkTo(backgroundImage.bottom)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
