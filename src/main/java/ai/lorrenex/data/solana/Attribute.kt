/*
 * Pairs a trait_type name with its value, both kept as strings.
 */
package ai.lorrenex.data.solana

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class Attribute(
    val trait_type: String,
    val value: String
)
