/*
 * Immutable response value holding chain id and type, two string key lists and a team.
 */
package ai.lorrenex.data.bean

data class EntinfoRes(
    val chain_id: String,
    val chain_type: String,
    val create_keys: List<String>,
    val sign_keys: List<String>,
    val team: String
)
