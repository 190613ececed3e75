/*
 * Gives min and max wait estimates as integers, with suggested gas fees as strings.
 */
package ai.lorrenex.data.blockchain

data class High(
    val maxWaitTimeEstimate: Int,
    val minWaitTimeEstimate: Int,
    val suggestedMaxFeePerGas: String,
    val suggestedMaxPriorityFeePerGas: String
)
