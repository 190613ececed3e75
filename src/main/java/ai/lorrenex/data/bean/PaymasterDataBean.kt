/*
 * Groups five string fields, including paymaster, exchangeRate, signData and tokenAddress.
 */
package ai.lorrenex.data.bean

data class PaymasterDataBean(
    val exchangeRate: String,
    val paymaster: String,
    val sigExpirationTime: String,
    val signData: String,
    val tokenAddress: String
)
