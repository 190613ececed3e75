/*
 * Each device event constant carries the lowercase string held in its event field.
 */
package ai.lorrenex.data.local

enum class AppDeviceEvent(val event: String) {
    CREATEWALLET("create_wallet"),
    TRANSFER("transfer"),
    IMPORTWALLET("import_wallet"),
    LAUNCH("launch")
}
