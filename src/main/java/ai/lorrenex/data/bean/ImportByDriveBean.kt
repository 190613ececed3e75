package ai.lorrenex.data.bean

/**
 * One backup file found in the Drive app-data folder: id is what readFile takes, name is shown.
 */
data class ImportByDriveBean(
    val id: String,
    val name: String,
)
