/*
 * Holds a blurhash string and the large, medium and small preview strings.
 */
package ai.lorrenex.data.solana

data class PreviewsX(
    val blurhash: String,
    val large: String,
    val medium: String,
    val small: String
)
