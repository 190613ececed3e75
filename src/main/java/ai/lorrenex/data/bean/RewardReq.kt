/*
 * Carries a device code and a device type, both required strings.
 */
package ai.lorrenex.data.bean

import androidx.annotation.Keep

@Keep
data class RewardReq(
    val deviceCode: String,
    val deviceType: String,
)
