/*
 * Immutable holder of block, gas, nonce, status and contract address fields, all kept as strings
 * rather than numbers.
 */
package ai.lorrenex.data.bean

data class Extra(
    val blockHash: String,
    val blockNumber: String,
    val contractAddress: String,
    val cumulativeGasUsed: String,
    val gasPrice: String,
    val gasUsed: String,
    val nonce: String,
    val status: String
)
