package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constraint for bottom above skip text relationship
 * Single responsibility: Constrain bottom above skip text with margin
 */
internal class CreateSuccessViewBottomAboveSkipTextConstraint(
    private val skipText: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    
    override fun invoke(constrainAs: ConstrainScope) = constrainBottomAboveSkipText(constrainAs)
    
    private fun constrainBottomAboveSkipText(constrainAs: ConstrainScope) {
        // Only the bottom is linked, 8dp above the skip text's top. No start or end link is set
        // here, so horizontal position is not fixed.
        constrainAs.bottom.linkTo(skipText.top, margin = 8.dp)
    }
}
