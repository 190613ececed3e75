/*
 * Mutable result of a transfer, with a hash and an error message that may be null.
 */
package ai.lorrenex.data.blockchain

class TransferResponse(
    var hash: String = "",
    var errorMessage: String? = ""
)
