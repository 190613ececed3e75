/*
 * Holds a single URL string, immutable once the object is constructed.
 */
package ai.lorrenex.data.bean

data class MiniappurlRes(
    val url: String
)
