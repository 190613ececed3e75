/*
 * Issues ERC-4337 bundler JSON-RPC calls over the same web3j transport used for ordinary Ethereum
 * calls, since it extends JsonRpc2_0Web3j and implements BundlerApi. Each method only builds a
 * Request holding the RPC method name, an ordered params list and the response class used to parse
 * the reply. Nothing reaches the network until the caller invokes send or sendAsync on the
 * returned Request.
 */
package android.wallet.aalibrary.bundler

import android.wallet.aalibrary.accounts.UserOperation
import android.wallet.aalibrary.bundler.interface_.BundlerApi
import android.wallet.aalibrary.bundler.response.EstimateUserOperationGas
import android.wallet.aalibrary.bundler.response.GetUserOperationByHash
import android.wallet.aalibrary.bundler.response.GetUserOperationReceipt
import android.wallet.aalibrary.bundler.response.SendUserOperation
import android.wallet.aalibrary.bundler.response.SupportedEntryPoints
import org.web3j.protocol.Web3jService
import org.web3j.protocol.core.JsonRpc2_0Web3j
import org.web3j.protocol.core.Request
import org.web3j.protocol.core.methods.response.EthChainId

class JsonRpc2_0Bundler(web3jService: Web3jService) : JsonRpc2_0Web3j(web3jService), BundlerApi {
    override fun supportedEntryPoints(): Request<*, SupportedEntryPoints> {
        return Request("eth_supportedEntryPoints", listOf<Any>(),
            web3jService, SupportedEntryPoints::class.java)
    }

    override fun getNetwork(): Request<*, EthChainId> {
        return Request("eth_chainId",
            listOf<Any>(),
            web3jService, EthChainId::class.java)
    }

    /**
     * Params are positional: the user operation object first, then the entry point address. This
     * order must match what the bundler expects for the method.
     */
    override fun estimateGas(
        userOperation: UserOperation,
        entryPoint: String
    ): Request<*, EstimateUserOperationGas> {
        return Request("eth_estimateUserOperationGas",
            listOf(
                userOperation,
                entryPoint
            ),
            web3jService, EstimateUserOperationGas::class.java)
    }

    override fun sendUserOperation(
        userOperation: UserOperation,
        entryPoint: String
    ): Request<*, SendUserOperation> {
        return Request("eth_sendUserOperation",
            listOf(
                userOperation,
                entryPoint
            ),
            web3jService, SendUserOperation::class.java)
    }

    /**
     * This method is not declared in BundlerApi, so it can only be called through this concrete
     * type. Its reply is parsed with the SendUserOperation response class.
     */
    fun getHash(
        userOperation: UserOperation,
        entryPoint: String
    ): Request<*, SendUserOperation> {
        return Request("getHash",
            listOf(
                userOperation,
                entryPoint
            ),
            web3jService, SendUserOperation::class.java)
    }

    /**
     * The only parameter is the user operation hash, such as the one obtained from
     * sendUserOperation.
     */
    override fun getUserOperationReceipt(hash: String): Request<*, GetUserOperationReceipt> {
        return Request("eth_getUserOperationReceipt",
            listOf(
                hash
            ),
            web3jService, GetUserOperationReceipt::class.java)
    }

    override fun getUserOperationByHash(hash: String): Request<*, GetUserOperationByHash> {
        return Request("eth_getUserOperationByHash",
            listOf(
                hash
            ),
            web3jService, GetUserOperationByHash::class.java)
    }
}
