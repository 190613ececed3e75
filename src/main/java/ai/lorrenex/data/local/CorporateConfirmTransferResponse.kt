/*
 * Confirm-transfer result with review sign data and hash, both empty by default, plus the
 * inherited error.
 */
package ai.lorrenex.data.local

class CorporateConfirmTransferResponse(
    var reviewSignData: String = "",
    var hash: String = "",
) : BaseWalletResponse()
