package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable

/**
 * The current wallet's tokens on the current chain (throws with no current chain). Never null,
 * though the type allows it.
 */
internal fun loadTokens(): MutableList<TokenTable>? {
    var dbTokenList = getWalletManager().tokens.toMutableList()
    return dbTokenList
}
