/*
 * Wraps one string field, points, in a value-compared data class.
 */
package ai.lorrenex.data.bean

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class BindInviteCodeRes(
    val points: String,
)
