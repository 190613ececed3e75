/*
 * Pairs a blockhash context with its value; neither may be null.
 */
package ai.lorrenex.data.solana

data class SolanaBlockHash(
    val context: SolanaBlockHashContext,
    val value: SolanaBlockHashValue
)
