/*
 * Groups a gas fee suggestion: an estimated base fee, fee trends, recent fee ranges as string
 * lists, a congestion figure, and Low, Medium and High entries.
 */
package ai.lorrenex.data.blockchain

data class SuggestedGasFeesReq(
    val baseFeeTrend: String,
    val estimatedBaseFee: String,
    val high: High,
    val historicalBaseFeeRange: List<String>,
    val historicalPriorityFeeRange: List<String>,
    val latestPriorityFeeRange: List<String>,
    val low: Low,
    val medium: Medium,
    val networkCongestion: Double,
    val priorityFeeTrend: String
)
