/*
 * Wraps a single boolean, checkResult, in a value-compared data class.
 */
package ai.lorrenex.data.bean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class CheckInviteCodeRes(
    val checkResult: Boolean,
)
