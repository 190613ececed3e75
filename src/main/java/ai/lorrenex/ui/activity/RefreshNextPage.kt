/*
 * Shows the load-more indicator, moves the page counter forward by one, then runs the fetch for
 * that page.
 */
package ai.lorrenex.ui.activity

import androidx.compose.runtime.MutableIntState

import com.king.ultraswiperefresh.UltraSwipeRefreshState

private fun refreshNextPage(
    refreshLayoutState: UltraSwipeRefreshState,
    getTransactionData: () -> Unit,
    page: MutableIntState,
) {
    refreshLayoutState.isLoading = true
    page.intValue += 1
    getTransactionData()
}
