/*
 * Draws the title of the rewards screen's top bar: a full-height row on the theme background
 * holding the rewards string on one line in the tertiary color. RewardScreenLambda2 uses it as its
 * TopAppBar title.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.R
import ai.lorrenex.ui.customui.StableText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// TopAppBar 标题栏

internal object RewardScreenLambda1 {
    /**
     * Takes no parameters and reads only the theme and resources, so the title follows the current
     * theme and locale.
     */
    @Composable
    operator fun invoke() {
        // Start arrangement with vertical centering keeps the title at the leading edge, centered
        // in the bar's height.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .background(MaterialTheme.colorScheme.background),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f), which works only inside the Row scope, gives the text the width the row
            // has left. With softWrap off and Ellipsis overflow, a long translation stays on one
            // line and is cut with an ellipsis.
            StableText(
                text = stringResource(R.string.rewards),
                modifier = Modifier
                    .padding(end = 4.dp)
                    .wrapContentHeight()
                    .weight(1f),
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.tertiary,
                fontFamily = FontFamily(Font(R.font.inter_medium)),
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                softWrap = false
            )
        }
    }
}
