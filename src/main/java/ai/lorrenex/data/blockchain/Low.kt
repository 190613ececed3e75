/*
 * Has the same fields as High: integer wait estimates and fee suggestions as strings.
 */
package ai.lorrenex.data.blockchain

data class Low(
    val maxWaitTimeEstimate: Int,
    val minWaitTimeEstimate: Int,
    val suggestedMaxFeePerGas: String,
    val suggestedMaxPriorityFeePerGas: String
)
