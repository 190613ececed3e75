/*
 * Builds and sends Solana JSON-RPC 2.0 calls for the wallet screens. Each function asks
 * SolanaNetworkApi.instance for a SolanaRpcApi service bound to the given node url. It wraps the
 * method name and params in a SolanaRpcRequest with a fixed id of 1 and returns the typed
 * SolanaApiResponse straight to the caller. No state is kept between calls, so any call can be
 * made on its own and in any order, with the url supplied every time.
 */
package ai.lorrenex.repository.network.solana

import ai.lorrenex.data.solana.SolanaAccountInfo
import ai.lorrenex.data.solana.SolanaApiResponse
import ai.lorrenex.data.solana.SolanaBalance
import ai.lorrenex.data.solana.SolanaBlockHash
import ai.lorrenex.data.solana.SolanaBlockHeight
import ai.lorrenex.data.solana.SolanaEncoding
import ai.lorrenex.data.solana.SolanaFeeResponse
import ai.lorrenex.data.solana.SolanaMint
import ai.lorrenex.data.solana.SolanaRpcRequest
import ai.lorrenex.data.solana.SolanaTokenAccounts
import ai.lorrenex.data.solana.SolanaTokenSupply
import com.google.gson.JsonObject
import unnamed.SolanaRpcApi

object SolanaRpcClient {

    /**
     * Asks for the minimum lamport balance for rent exemption. The single param 0 is the account
     * data length in bytes, so the result is the minimum for an account that holds no data.
     */
    suspend fun getRentExemptionBalance(url: String): SolanaApiResponse<String> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getMinimumBalanceForRentExemption(
                SolanaRpcRequest(
                    jsonrpc = "2.0", method = "getMinimumBalanceForRentExemption", params = listOf(
                        0
                    ), id = 1
                )
            )
    }

    /**
     * Uses jsonParsed encoding so the node returns the account's data as parsed JSON where it can
     * parse it, instead of raw encoded bytes.
     */
    suspend fun getAccountInfo(url: String, account: String): SolanaApiResponse<SolanaAccountInfo> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getAccountInfo(
                SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getAccountInfo",
                    params = listOf(account, SolanaEncoding("jsonParsed")),
                    id = 1
                )
            )
    }

    /**
     * Only the address is sent, so the node applies its default commitment to the balance it
     * reports.
     */
    suspend fun getBalance(url: String, account: String): SolanaApiResponse<SolanaBalance> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getBalance(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getBalance",
                    params = listOf(account),
                    id = 1
                )
            )
    }

    /**
     * The message list is passed through unchanged as the whole params array, so the caller must
     * build every positional param itself, in the order getFeeForMessage expects.
     */
    suspend fun getFeeForMessage(
        url: String,
        message: List<Any>
    ): SolanaApiResponse<SolanaFeeResponse> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getFeeForMessage(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getFeeForMessage",
                    params = message,
                    id = 1
                )
            )
    }

    /**
     * Sends the commitment as a config object in params. With the default, the returned blockhash
     * comes from a finalized block; another level can be passed as type.
     */
    suspend fun getLatestBlockHash(
        url: String,
        type: String = "finalized"
    ): SolanaApiResponse<SolanaBlockHash> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getLatestBlockhash(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getLatestBlockhash",
                    params = listOf(
                        JsonObject().apply { addProperty("commitment", type) }
                    ),
                    id = 1
                )
            )
    }

    /**
     * No params are supplied for getEpochInfo, and the epoch info is read into a
     * SolanaBlockHeight.
     */
    suspend fun getEpochInfo(
        url: String
    ): SolanaApiResponse<SolanaBlockHeight> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getEpochInfo(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getEpochInfo",
                    params = null,
                    id = 1
                )
            )
    }

    /**
     * Lists the owner's token accounts filtered to one mint through SolanaMint, with jsonParsed
     * encoding. The order owner, then filter, then config is the positional order the RPC method
     * requires.
     */
    suspend fun getTokenAccountsByOwner(
        url: String,
        owner: String,
        token: String
    ): SolanaApiResponse<SolanaTokenAccounts> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getTokenAccountsByOwner(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getTokenAccountsByOwner",
                    params = listOf(
                        owner,
                        SolanaMint(mint = token),
                        SolanaEncoding("jsonParsed")
                    ),
                    id = 1
                )
            )
    }

    /**
     * Reads the total supply of the mint whose address is passed as token.
     */
    suspend fun getTokenSupply(
        url: String, token: String
    ): SolanaApiResponse<SolanaTokenSupply> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .getTokenSupply(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "getTokenSupply",
                    params = listOf(token),
                    id = 1
                )
            )
    }

    /**
     * Submits an already signed and serialized transaction string as the only param, and returns
     * the node's reply as a SolanaApiResponse of String.
     */
    suspend fun sendTransaction(
        url: String, transaction: String
    ): SolanaApiResponse<String> {
        return SolanaNetworkApi.instance.getApi(SolanaRpcApi::class.java, url)
            .sendTransaction(
                rpcRequest = SolanaRpcRequest(
                    jsonrpc = "2.0",
                    method = "sendTransaction",
                    params = mutableListOf(transaction),
                    id = 1
                )
            )
    }
}
