/*
 * Holds a single url string; @Keep keeps it through code shrinking.
 */
package ai.lorrenex.data.bean

import androidx.annotation.Keep

@Keep
data class RewardRes(//地址
    val url: String,
)
