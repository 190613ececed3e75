/*
 * Carries nullable message parameters; only orientation and appSchemeURL can be reassigned after
 * construction.
 */
package ai.lorrenex.data.local.dapp

data class ParamsBean(
    val url: String?,
    val mode: Int?,
    var orientation: String?,
    var appSchemeURL: String?
)
