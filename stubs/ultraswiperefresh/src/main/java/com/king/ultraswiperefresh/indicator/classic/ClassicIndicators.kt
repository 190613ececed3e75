// Stands in for the unavailable com.king.ultraswiperefresh library: its classic header and footer.
package com.king.ultraswiperefresh.indicator.classic

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import com.king.ultraswiperefresh.indicator.SwipeRefreshFooter
import com.king.ultraswiperefresh.indicator.SwipeRefreshHeader

/**
 * Only a spinner here; the library's classic header also shows status text.
 */
@Composable
fun ClassicRefreshHeader(state: UltraSwipeRefreshState, modifier: Modifier = Modifier) =
    SwipeRefreshHeader(state, modifier)

@Composable
fun ClassicRefreshFooter(state: UltraSwipeRefreshState, modifier: Modifier = Modifier) =
    SwipeRefreshFooter(state, modifier)
