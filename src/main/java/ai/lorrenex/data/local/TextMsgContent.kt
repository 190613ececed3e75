/*
 * Wraps a single plain text string as an ItemContent.
 */
package ai.lorrenex.data.local

data class TextMsgContent(
    val text: String,
) : ItemContent
