/*
 * Merges a token-list result with the tokens already held in the database. With a non-empty
 * result, tokens whose id is missing from the database are gathered as new. Every result token
 * gets its index as sort. Each matching database token takes the result's descriptive fields,
 * price and sort, but keeps its own balance, belongAddress and chain_flag. Both lists then go to
 * loadDbToken.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.dbtable.TokenTable
import androidx.compose.runtime.mutableStateListOf

internal class UpdateTokenListCallback(
    private val dbTokenTables: List<TokenTable>,
    private val model: MainViewModel,
) : (MutableList<TokenTable>?) -> Unit {
    override fun invoke(result: MutableList<TokenTable>?) {
        if (!result.isNullOrEmpty()) {
            // Tokens from the server that are not stored locally yet
            val newList: MutableList<TokenTable> = mutableListOf()
            result.forEachIndexed { index, it ->
                if (dbTokenTables.none { token -> token.id == it.id }) {
                    it.sort = index
                    newList.add(it)
                }
            }

            result.forEachIndexed { index, it ->
                it.sort = index
            }

            val list: MutableList<TokenTable> = mutableListOf()
            for (tokenTable in dbTokenTables) {
                // If the same id appears more than once in the result, find uses the first match.
                val token = result.find { it.id == tokenTable.id }
                if (token != null) {
                    val updateToken = tokenTable.copy(
                        address = token.address,
                        alias = token.alias,
                        decimals = token.decimals,
                        fixed = token.fixed,
                        gas_limit = token.gas_limit,
                        img = token.img,
                        name = token.name,
                        price = token.price,
                        sub_type = token.sub_type,
                        symbol = token.symbol,
                        type = token.type,
                        weight = token.weight,
                        extra = token.extra,
                        swap_url = token.swap_url,
                        sort = token.sort
                    )
                    list.add(updateToken)
                } else {
                    list.add(tokenTable)
                }
            }

            model.loadDbToken(list, newList)
        } else {
            // A null or empty result only refreshes balances, using the database tokens or a new
            // empty state list.
            if (dbTokenTables.isNotEmpty()) {
                model.updateTokenListBalance(dbTokenTables)
            } else {
                model.updateTokenListBalance(mutableStateListOf())
            }
        }
    }
}
