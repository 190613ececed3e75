/*
 * Immutable pair of a Long price and a Token, with value equality.
 */
package ai.lorrenex.data.solana

data class FloorPrice(
    val price: Long,
    val token: Token
)
