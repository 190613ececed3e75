// Stands in for the unavailable com.king.ultraswiperefresh library: its spinner header and footer.
package com.king.ultraswiperefresh.indicator

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.unit.dp
import com.king.ultraswiperefresh.UltraSwipeRefreshState

/** A spinner: spinning while refreshing, otherwise filled as far as the header is pulled. */
@Composable
fun SwipeRefreshHeader(
    state: UltraSwipeRefreshState,
    modifier: Modifier = Modifier,
    indicatorColor: Color = Color.Unspecified,
    contentColor: Color = Color.Unspecified,
) {
    val color = indicatorColor.takeOrElse { contentColor }.takeOrElse { MaterialTheme.colorScheme.primary }
    if (state.isRefreshing) {
        CircularProgressIndicator(modifier.padding(12.dp).size(24.dp), color = color, strokeWidth = 2.dp)
    } else {
        CircularProgressIndicator(
            progress = { state.pullProgress.coerceIn(0f, 1f) },
            modifier = modifier.padding(12.dp).size(24.dp),
            color = color,
            strokeWidth = 2.dp,
        )
    }
}

/** A spinner shown while more is loading. */
@Composable
fun SwipeRefreshFooter(
    state: UltraSwipeRefreshState,
    modifier: Modifier = Modifier,
    contentColor: Color = Color.Unspecified,
) {
    if (state.isLoading) {
        CircularProgressIndicator(
            modifier.padding(12.dp).size(24.dp),
            color = contentColor.takeOrElse { MaterialTheme.colorScheme.primary },
            strokeWidth = 2.dp
        )
    }
}
