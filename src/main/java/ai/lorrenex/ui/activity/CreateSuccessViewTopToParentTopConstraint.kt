package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * Constraint for top layout relationship
 * Single responsibility: Constrain top to parent with a 12dp margin
 */
internal object CreateSuccessViewTopToParentTopConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) = constrainTopToParentTop(constrainAs)
    
    private fun constrainTopToParentTop(constrainAs: ConstrainScope) {
        // Keeps a 12dp gap below the parent's top. The bottom is unlinked, so height follows
        // content, and start and end center it.
        constrainAs.top.linkTo(constrainAs.parent.top, margin = 12.dp)
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.end.linkTo(constrainAs.parent.end)
    }
}
