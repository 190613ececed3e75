/*
 * Carries a nonce as a string, which stays empty unless set.
 */
package ai.lorrenex.data.local

data class NonceResponse(
    var nonce: String = "",
) : BaseWalletResponse()
