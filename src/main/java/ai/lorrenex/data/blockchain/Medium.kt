/*
 * Holds one fee tier: bounds on the estimated wait plus suggested fee caps, kept as strings.
 */
package ai.lorrenex.data.blockchain

data class Medium(
    val maxWaitTimeEstimate: Int,
    val minWaitTimeEstimate: Int,
    val suggestedMaxFeePerGas: String,
    val suggestedMaxPriorityFeePerGas: String
)
