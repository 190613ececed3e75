/*
 * Holds a compute unit limit and price, both kept as strings.
 */
package ai.lorrenex.data.solana

data class SolanaGasData(
    val computeUnitLimit: String,
    val computeUnitPrice: String
)
