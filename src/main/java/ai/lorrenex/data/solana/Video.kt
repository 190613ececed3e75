/*
 * Immutable value holding a single video URL string.
 */
package ai.lorrenex.data.solana

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class Video(val url: String)
