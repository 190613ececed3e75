/*
 * Version check result holding a new-version flag and its NewVersion details.
 */
package ai.lorrenex.data.bean

data class AppVersionBean(
    val hasNewVersion: Boolean,
    val newVersion: NewVersion
)
