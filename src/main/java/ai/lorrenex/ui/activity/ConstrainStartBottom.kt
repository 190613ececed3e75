/*
 * A reusable constraint block that pins a layout reference to its parent's bottom-start corner.
 */
package ai.lorrenex.ui.activity

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainStartBottom : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.bottom.linkTo(constrainAs.parent.bottom)
    }
}
