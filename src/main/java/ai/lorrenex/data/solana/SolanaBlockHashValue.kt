/*
 * Holds a blockhash string and the last block height at which it is valid.
 */
package ai.lorrenex.data.solana

data class SolanaBlockHashValue(
    val blockhash: String,
    val lastValidBlockHeight: Int
)
