/*
 * Groups an item's image, video, preview set and type string together.
 */
package ai.lorrenex.data.solana

data class Media(
    val image: Image,
    val previews: PreviewsX,
    val type: String,
    val video: Video
)
