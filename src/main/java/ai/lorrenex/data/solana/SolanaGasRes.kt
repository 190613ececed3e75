/*
 * Groups three SolanaGasData tiers: high, low and medium.
 */
package ai.lorrenex.data.solana

data class SolanaGasRes(
    val high: SolanaGasData,
    val low: SolanaGasData,
    val medium: SolanaGasData
)
