/*
 * Immutable value record pairing a compressed flag with a Long leaf index and a merkleTree string.
 */
package ai.lorrenex.data.solana

data class Compression(
    val compressed: Boolean,
    val leafIndex: Long,
    val merkleTree: String
)
