/*
 * Pins an item 12 dp in from the parent's start and centres it vertically by linking both its top
 * and bottom to the parent.
 */
package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal data object StartConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope): Unit = with(constrainScope) {
        top.linkTo(anchor = parent.top)
        bottom.linkTo(anchor = parent.bottom)
        start.linkTo(anchor = parent.start, margin = 12.dp)
    }
}
