package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable

/**
 * May return null; callers must handle both null and empty.
 */
internal fun loadTokens(): MutableList<TokenTable>? {
    var dbTokenList = getWalletManager().getTokens()
    return dbTokenList
}
