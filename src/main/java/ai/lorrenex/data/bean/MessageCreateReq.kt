/*
 * Immutable string bundle of recipient, token details, amount and sender signature data.
 */
package ai.lorrenex.data.bean

data class MessageCreateReq(
    val key: String,
    val to: String,
    val token_symbol: String,
    val token_decimals: String,
    val token_contract: String,
    val amount: String,
    val sender_sign_data: String
)
