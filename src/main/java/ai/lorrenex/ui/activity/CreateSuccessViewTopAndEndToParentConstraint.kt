package ai.lorrenex.ui.activity

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraint for top and end to parent relationship
 * Single responsibility: Constrain top and end to parent edges
 */
internal object CreateSuccessViewTopAndEndToParentConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainTopAndEndToParent(constrainAs)
    
    private fun constrainTopAndEndToParent(constrainAs: ConstrainScope) {
        // Only top and end are linked, pinning the view to the parent's top-end corner with no
        // margin.
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
