/*
 * Pairs a Context with a Long fee value; both are non-null and immutable.
 */
package ai.lorrenex.data.solana

data class SolanaFeeResponse(
    val context: Context,
    val value: Long
)
