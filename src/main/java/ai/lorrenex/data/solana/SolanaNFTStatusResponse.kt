/*
 * Carries a nullable list of Collectible and an isTrimmed flag.
 */
package ai.lorrenex.data.solana

data class SolanaNFTStatusResponse(
    val collectibles: List<Collectible>?,
    val isTrimmed: Boolean
)
