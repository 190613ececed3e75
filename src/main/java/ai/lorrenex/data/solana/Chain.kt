/*
 * Describes a chain by id, display name, symbol and image URL.
 */
package ai.lorrenex.data.solana

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class Chain(
    val id: String,
    val imageUrl: String,
    val name: String,
    val symbol: String
)
