/*
 * Announcement result holding a presence flag and its non-null Info payload.
 */
package ai.lorrenex.data.bean

data class AnnouncementRes(
    val hasAnnouncement: Boolean,
    val info: Info,
)
