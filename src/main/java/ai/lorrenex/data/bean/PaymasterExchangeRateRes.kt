/*
 * Pairs an exchange rate with a paymaster, both kept as strings.
 */
package ai.lorrenex.data.bean

data class PaymasterExchangeRateRes(
    val exchangeRate: String,
    val paymaster: String
)
