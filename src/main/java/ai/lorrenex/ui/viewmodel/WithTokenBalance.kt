package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable

/**
 * Returns a copy of the token with its balance set by queryBalance.
 */
internal fun MainViewModel.withTokenBalance(tokenBean: TokenTable): TokenTable {
    val balance: String = queryBalance(tokenBean)
    return tokenBean.copy(balance = balance)
}
