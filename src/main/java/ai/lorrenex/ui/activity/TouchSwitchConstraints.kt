/*
 * Places an item 8 dp below the given reference and 12 dp above the parent's bottom, and centres
 * it horizontally between the parent's start and end.
 */
package ai.lorrenex.ui.activity

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class TouchSwitchConstraints(
    private val touchSwitchLayout: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope): Unit = with(constrainScope) {
        top.linkTo(anchor = touchSwitchLayout.bottom, margin = 8.dp)
        bottom.linkTo(anchor = parent.bottom, margin = 12.dp)
        start.linkTo(anchor = parent.start)
        end.linkTo(anchor = parent.end)
    }
}
