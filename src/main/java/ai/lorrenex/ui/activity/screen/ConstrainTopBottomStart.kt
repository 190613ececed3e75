/*
 * Links top, bottom and start to the parent, vertically centring the item at the start edge.
 */
package ai.lorrenex.ui.activity.screen

import androidx.constraintlayout.compose.ConstrainScope

internal fun constrainTopBottomStart(constrainAs: ConstrainScope) {
    with(constrainAs) {
        top.linkTo(parent.top)
        bottom.linkTo(parent.bottom)
        start.linkTo(parent.start)
    }
}
