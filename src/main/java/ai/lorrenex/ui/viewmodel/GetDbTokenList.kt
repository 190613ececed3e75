/*
 * Stores the new tokens on the IO dispatcher, then merges them with the database tokens and drops
 * duplicates.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainViewModel.getDbTokenList(
    dbTokenList: List<TokenTable>,
    newTokenList: List<TokenTable>,
): List<TokenTable> {
    val checkedTokens = mutableListOf<TokenTable>()
    withContext(Dispatchers.IO) {
        addTokensForChain(newTokenList, checkedTokens)
    }

    // Keep only the first token for each (address, chain, owner) combination
    val filterList: MutableList<TokenTable> = mutableListOf()
    // New tokens come first, so when two tokens share a key, the stored new row wins over the
    // database row.
    val allTokens = checkedTokens + dbTokenList
    val seen = HashSet<Pair<Pair<String?, String?>, String?>>()
    for (item in allTokens) {
        val key = item.address to item.chain_flag to item.belongAddress
        if (seen.add(key)) {
            filterList.add(item)
        }
    }
    return filterList
}
