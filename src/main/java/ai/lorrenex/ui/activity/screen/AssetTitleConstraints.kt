/*
 * Constraint block that aligns a composable with the asset title text and pins it 4 dp from the
 * parent's end edge.
 */
package ai.lorrenex.ui.activity.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AssetTitleConstraints(
    private val assetTitleText: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        // Linking both top and bottom to the title's edges centers this item vertically on the
        // title.
        constrainAs.top.linkTo(assetTitleText.top)
        constrainAs.bottom.linkTo(assetTitleText.bottom)
        constrainAs.end.linkTo(constrainAs.parent.end, margin = 4.dp)
    }
}
