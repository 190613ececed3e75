/*
 * Pins a composable's top, bottom and end edges to the parent's matching edges.
 */
package ai.lorrenex.ui.activity.screen

import androidx.constraintlayout.compose.ConstrainScope

internal fun constrainTopBottomEnd(constrainAs: ConstrainScope) {
    with(constrainAs) {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        end.linkTo(parent.end)
    }
}
