/*
 * Queries each token's balance through the model, saves a copy holding that balance and returns
 * the copies in input order, all on the IO dispatcher.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateTokenListBalance(
    tokenList: List<TokenTable>,
    model: MainViewModel
): List<TokenTable> {
    // This list is filled inside withContext and returned only after that block ends; empty input
    // gives an empty list.
    val updateList = arrayListOf<TokenTable>()
    withContext(Dispatchers.IO) {
        tokenList.forEach {
            kotlin.run {
                model.queryBalance(it).let { balance ->
                    val t = it.copy(balance = balance)
                    getWalletManager().insertUpdateToken(t)
                    updateList.add(t)
                }
            }
        }
    }
    return updateList
}
