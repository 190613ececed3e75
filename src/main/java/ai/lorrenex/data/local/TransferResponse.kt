/*
 * Extends BaseWalletResponse with one mutable hash string, empty by default.
 */
package ai.lorrenex.data.local

class TransferResponse(
    var hash: String = "",
) : BaseWalletResponse()
