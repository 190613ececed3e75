package android.wallet.aalibrary.bundler.response

import org.web3j.protocol.core.Response

/**
 * eth_getUserOperationByHash: null until the bundler knows the operation; transactionHash is set
 * once it is included in a block.
 */
class GetUserOperationByHash : Response<GetUserOperationByHash.UserOperationByHash>() {
    val ethEstimateUserOperationGasResult: UserOperationByHash
        get() = result

    class UserOperationByHash {
        var entryPoint: String? = null
        var transactionHash: String? = null
        var blockHash: String? = null
        var blockNumber: String? = null
    }
}
