/*
 * Holds a single serverTime value as a raw, unparsed string.
 */
package ai.lorrenex.data.bean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class BundlerTimeRes(val serverTime: String)
