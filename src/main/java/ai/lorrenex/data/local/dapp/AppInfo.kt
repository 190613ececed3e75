/*
 * Client details: name and client have defaults, version and deviceId are required, language may
 * be null.
 */
package ai.lorrenex.data.local.dapp

data class AppInfo(
    val name: String = "LorreNex",
    val client: String = "android",
    val version: String,
    val deviceId: String,
    val language: String?,
)
