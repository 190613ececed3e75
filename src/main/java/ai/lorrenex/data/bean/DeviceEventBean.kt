package ai.lorrenex.data.bean

import androidx.compose.runtime.internal.StabilityInferred

/**
 * The eventAt default is computed on each construction, and integer division truncates:
 * 1700000000999 ms gives "1700000000".
 */
@StabilityInferred(parameters = 0)
data class DeviceEventBean(
    // Defaults to the current time in epoch seconds
    val eventAt: String = "${(System.currentTimeMillis() / 1000)}",
    val name: String, val topic1: String, val topic2: String, val topic3: String, val data: String,
)
