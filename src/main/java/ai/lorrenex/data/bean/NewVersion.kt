package ai.lorrenex.data.bean

/*
    "name": "V1.3.5",
    "versionCode": "5",
    "description": <release notes>,
    "createdAt": <ISO-8601 timestamp>,
    "platform": "Android",
    "downloadUrl": <apk url>
 */
data class NewVersion(
    val createdAt: String,
    val description: String,
    val downloadUrl: String,
    val name: String,
    val platform: String,
    val versionCode: String
)
