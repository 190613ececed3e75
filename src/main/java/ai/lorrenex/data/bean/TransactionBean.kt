/*
 * Holds transaction fields as strings, with extra nested as an Extra object.
 */
package ai.lorrenex.data.bean

data class TransactionBean(
    val blockNumber: String,
    val extra: Extra,
    val from: String,
    val hash: String,
    val id: String,
    val timestamp: String,
    val to: String,
    val value: String
)
