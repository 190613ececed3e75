/*
 * Constrains an item 68 dp below the parent's top and centres it horizontally by linking its start
 * and end to the parent's edges.
 */
package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal data object BodyConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope): Unit = with(constrainScope) {
        top.linkTo(anchor = parent.top, margin = 68.dp)
        start.linkTo(anchor = parent.start)
        end.linkTo(anchor = parent.end)
    }
}
