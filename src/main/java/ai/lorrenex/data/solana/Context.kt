/*
 * Wraps a single Long slot number in a data class with value equality.
 */
package ai.lorrenex.data.solana

data class Context(
    val slot: Long
)
