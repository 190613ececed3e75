/*
 * Holds a marketplace's name and URL, and whether it is verified.
 */
package ai.lorrenex.data.solana

data class Marketplace(
    val isVerified: Boolean,
    val name: String,
    val url: String
)
