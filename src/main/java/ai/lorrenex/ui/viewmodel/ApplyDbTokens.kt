/*
 * Shows the list in the UI, then refreshes balances on a copy of it.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable

internal fun MainViewModel.applyDbTokens(list: MutableList<TokenTable>) {
    updateUiTokenList(list)
    updateTokenListBalance(list.toList())
}
