package android.wallet.aalibrary.bundler.response

import org.web3j.protocol.core.Response

/**
 * eth_estimateUserOperationGas: the bundler's gas limits for the operation.
 */
class EstimateUserOperationGas : Response<UserOperationGasEstimate>() {
    val ethEstimateUserOperationGasResult: UserOperationGasEstimate
        get() = result
}
