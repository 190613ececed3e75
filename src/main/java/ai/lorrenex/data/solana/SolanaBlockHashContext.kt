/*
 * Holds the API version and slot number for a blockhash result.
 */
package ai.lorrenex.data.solana

data class SolanaBlockHashContext(
    val apiVersion: String,
    val slot: Int
)
