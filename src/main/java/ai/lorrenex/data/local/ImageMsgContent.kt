/*
 * An ItemContent that holds an image URL alongside a text value.
 */
package ai.lorrenex.data.local

data class ImageMsgContent(
    val imageUrl: String, val itemContent: String
) : ItemContent
