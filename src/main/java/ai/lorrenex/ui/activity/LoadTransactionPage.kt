/*
 * Asks the view model for the transactions on the current page. When the view model calls back,
 * the matching spinner is cleared inside the coroutine scope: the refresh indicator for page 1,
 * the load-more indicator for later pages.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.ui.viewmodel.AssetDetailViewModel

import androidx.compose.runtime.MutableIntState

import com.king.ultraswiperefresh.UltraSwipeRefreshState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun loadTransactionPage(
    viewModel: AssetDetailViewModel,
    page: MutableIntState,
    scope: CoroutineScope,
    refreshLayoutState: UltraSwipeRefreshState,
) {
    viewModel.loadTransactions(page.intValue) {
        scope.launch {
            if (page.intValue == 1) {
                refreshLayoutState.isRefreshing = false
            } else {
                refreshLayoutState.isLoading = false
            }
        }
    }
}
