/*
 * Constrains an item 48 dp below the parent's top, which is 20 dp above the 68 dp that
 * BodyConstraints uses, and centres it between the parent's start and end.
 */
package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal data object HeaderConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope): Unit = with(constrainScope) {
        top.linkTo(anchor = parent.top, margin = 48.dp)
        start.linkTo(anchor = parent.start)
        end.linkTo(anchor = parent.end)
    }
}
