/*
 * Immutable value giving a token's decimal count, name and symbol.
 */
package ai.lorrenex.data.solana

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class Token(val decimals: Long, val name: String, val symbol: String)
