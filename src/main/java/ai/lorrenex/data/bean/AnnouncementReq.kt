/*
 * Request body carrying the scene string for an announcement query.
 */
package ai.lorrenex.data.bean

data class AnnouncementReq(
    val scene: String
)
