/*
 * Declares the bundler RPC calls on top of web3j's Ethereum interface, so one client object can
 * serve both node and bundler methods. Every call returns an unsent Request typed with the
 * response class that will parse its reply.
 */
package android.wallet.aalibrary.bundler.interface_

import android.wallet.aalibrary.accounts.UserOperation
import android.wallet.aalibrary.bundler.response.EstimateUserOperationGas
import android.wallet.aalibrary.bundler.response.GetUserOperationByHash
import android.wallet.aalibrary.bundler.response.GetUserOperationReceipt
import android.wallet.aalibrary.bundler.response.SendUserOperation
import android.wallet.aalibrary.bundler.response.SupportedEntryPoints
import org.web3j.protocol.core.Ethereum
import org.web3j.protocol.core.Request
import org.web3j.protocol.core.methods.response.EthChainId

interface BundlerApi : Ethereum {


    fun supportedEntryPoints(): Request<*, SupportedEntryPoints>

    fun getNetwork(): Request<*, EthChainId>

    /**
     * entryPoint names the entry point contract the bundler should use for this operation.
     */
    fun estimateGas(userOperation: UserOperation, entryPoint: String): Request<*, EstimateUserOperationGas>

    fun sendUserOperation(userOperation: UserOperation, entryPoint: String): Request<*, SendUserOperation>

    fun getUserOperationReceipt(hash: String): Request<*, GetUserOperationReceipt>

    fun getUserOperationByHash(hash: String): Request<*, GetUserOperationByHash>
}
