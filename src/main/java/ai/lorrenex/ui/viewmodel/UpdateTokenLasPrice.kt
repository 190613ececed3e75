/*
 * Stores a new last price on a token and saves that token through the wallet manager, on the IO
 * dispatcher.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateTokenLasPrice(tokenBean: TokenTable, tokenCurrencyPrice: BigDecimal) {
    withContext(Dispatchers.IO) {
        // The passed token is changed in place, so the caller's instance also carries the new
        // price.
        tokenBean.let {
            // toPlainString avoids exponent form, so 1E-8 is saved as 0.00000001.
            it.last_price = tokenCurrencyPrice.toPlainString()
            getWalletManager().insertUpdateToken(it)
        }
    }

}
