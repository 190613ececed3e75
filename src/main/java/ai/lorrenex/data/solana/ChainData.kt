/*
 * Describes one token holding, keeping balance and decimals as strings beside mint, program, token
 * account, standard, compression and frozen flag.
 */
package ai.lorrenex.data.solana

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class ChainData(
    val balance: String,
    val compression: Compression,
    val decimals: String,
    val isFrozen: Boolean,
    val mint: String,
    val mintExtensions: List<Any>,
    val programId: String,
    val standard: String,
    val tokenAccount: String
)
