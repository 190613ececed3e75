/*
 * Provides the content of a Confirm button for the points screen as one fixed composable.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$PointsActivityKt` {

    /**
     * Shows white 14 sp text on a single line. Turning softWrap off and setting maxLines to 1 stop
     * wrapping, and Ellipsis cuts off text too wide for the row, such as a long translated string.
     */
    val confirmButtonContent: @Composable RowScope.() -> Unit = {
        StableText(
            text = stringResource(R.string.confirm),
            modifier = Modifier
                .wrapContentHeight()
                .wrapContentWidth(),
            color = Color.White,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
