/*
 * Stamps each new token with the current wallet key, its list index as sort, a zero balance and
 * the current chain flag, then stores it.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable

internal fun MainViewModel.addTokensForChain(
    newTokenList: List<TokenTable>,
    checkedTokens: MutableList<TokenTable>,
) {
    newTokenList.forEachIndexed { i, newToken ->
        val checked = newToken.copy(
            belongAddress = getWalletKeyState().value as String,
            sort = i,
            balance = "0.00",
            chain_flag = StableConfig.getCurrentBlockChain()!!.chainFlag,
        )
        // The row returned by the store call, not the local copy, is collected.
        checkedTokens.add(getWalletManager().insertUpdateToken(checked))
    }
}
