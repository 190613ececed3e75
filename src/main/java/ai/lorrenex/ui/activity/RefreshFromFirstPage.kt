/*
 * Shows the pull-to-refresh indicator, resets paging to page 1, then runs the caller's fetch.
 */
package ai.lorrenex.ui.activity

import androidx.compose.runtime.MutableIntState

import com.king.ultraswiperefresh.UltraSwipeRefreshState

private fun refreshFromFirstPage(
    refreshLayoutState: UltraSwipeRefreshState,
    getTransactionData: () -> Unit,
    page: MutableIntState,
) {
    refreshLayoutState.isRefreshing = true
    page.intValue = 1
    getTransactionData()
}
