package ai.lorrenex.ui.activity

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraint for parent edges relationship
 * Single responsibility: Constrain top, start and end to parent edges
 */
internal object CreateSuccessViewParentEdgesConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainToParentEdges(constrainAs)
    
    /**
     * The bottom stays unlinked, so height follows content, and linking both start and end centers
     * the view horizontally.
     */
    private fun constrainToParentEdges(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
