/*
 * Pairs a sale price, held as a Long, with the Token it is priced in.
 */
package ai.lorrenex.data.solana

data class LastSalePrice(
    val price: Long,
    val token: Token
)
