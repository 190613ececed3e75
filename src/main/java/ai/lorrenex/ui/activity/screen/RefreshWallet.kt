/*
 * Runs a pull-to-refresh pass: it calls B(true), waits 200 ms, then reloads the chain list through
 * the view model only when StableConfig has both a current chain and a keystore.
 */
package ai.lorrenex.ui.activity.screen

import ai.lorrenex.config.StableConfig
import ai.lorrenex.ui.viewmodel.MainViewModel
import android.app.Activity
import com.king.ultraswiperefresh.UltraSwipeRefreshState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun refreshWallet(
    scope: CoroutineScope,
    pullRefreshUiState: UltraSwipeRefreshState,
    viewModel: MainViewModel,
    mainActivity: Activity,
) {
    pullRefreshUiState.B(true)
    delay(200)
    val config = StableConfig
    // Without both config values there is nothing to reload; just stop the indicator.
    if (config.currentBlockChain == null) {
        scope.launch {
            pullRefreshUiState.B(false)
        }
        return
    }
    if (config.keystoreOrNull == null) {
        scope.launch {
            pullRefreshUiState.B(false)
        }
        return
    }
    // B(false) on this path runs only when getChainList invokes the callback, and it is launched
    // in scope rather than run inline.
    viewModel.getChainList(mainActivity, false) {
        scope.launch {
            pullRefreshUiState.B(false)
        }
    }
}
