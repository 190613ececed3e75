/*
 * Carries four gas limit values as strings, each empty unless set.
 */
package ai.lorrenex.data.local

data class GasLimitResponse(
    var gasLimit: String = "",
    var verificationGasLimit: String = "",
    var preVerificationGas: String = "",
    var callGasLimit: String = ""
) : BaseWalletResponse()
