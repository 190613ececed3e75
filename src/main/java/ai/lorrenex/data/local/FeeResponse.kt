/*
 * Fee result as a string, empty by default; error state comes from BaseWalletResponse.
 */
package ai.lorrenex.data.local

data class FeeResponse(var fee: String = "") : BaseWalletResponse()
