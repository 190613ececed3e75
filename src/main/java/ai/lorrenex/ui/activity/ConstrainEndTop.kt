/*
 * A reusable constraint block that pins a layout reference to its parent's top-end corner.
 */
package ai.lorrenex.ui.activity

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainEndTop : Function1<ConstrainScope, Unit> {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end)
        constrainAs.top.linkTo(constrainAs.parent.top)
    }
}
