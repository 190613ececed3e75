/*
 * Immutable value of seven non-null strings; the generated equality compares all of them, not only
 * id.
 */
package ai.lorrenex.data.bean

data class Info(
    val id: String,
    val bannerUrl: String,
    val content: String,
    val scene: String,
    val style: String,
    val title: String,
    val link: String
)
