/*
 * Immutable response pairing a BaseCoin list with a message and a success flag.
 */
package ai.lorrenex.data.bean

data class MarketBean(
    val `data`: List<BaseCoin>,
    val message: String,
    val success: Boolean
)
