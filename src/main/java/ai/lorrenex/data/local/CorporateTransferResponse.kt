/*
 * Transfer result with sign data and message hash, both required, plus the inherited error.
 */
package ai.lorrenex.data.local

class CorporateTransferResponse(var signData: String, var msgHash: String) : BaseWalletResponse()
