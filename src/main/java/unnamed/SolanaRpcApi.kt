/*
 * Retrofit view of a Solana node: each function posts a SolanaRpcRequest and decodes the reply
 * into SolanaApiResponse with its own result type. All functions share one path, so the RPC method
 * name must be set inside the request. The Kotlin function name only chooses how the reply is
 * decoded.
 */
package unnamed

import ai.lorrenex.data.solana.SolanaAccountInfo
import ai.lorrenex.data.solana.SolanaApiResponse
import ai.lorrenex.data.solana.SolanaBalance
import ai.lorrenex.data.solana.SolanaBlockHash
import ai.lorrenex.data.solana.SolanaBlockHeight
import ai.lorrenex.data.solana.SolanaFeeResponse
import ai.lorrenex.data.solana.SolanaRpcRequest
import ai.lorrenex.data.solana.SolanaTokenAccounts
import ai.lorrenex.data.solana.SolanaTokenSupply
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Solana JSON-RPC: every call is a POST of the request envelope to the node URL itself.
 */
interface SolanaRpcApi {

    /**
     * The rent-exempt minimum is decoded as a String result, not as a number type.
     */
    @POST(".")
    suspend fun getMinimumBalanceForRentExemption(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<String>

    @POST(".")
    suspend fun getAccountInfo(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaAccountInfo>

    @POST(".")
    suspend fun getBalance(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaBalance>

    @POST(".")
    suspend fun getFeeForMessage(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaFeeResponse>

    @POST(".")
    suspend fun getLatestBlockhash(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaBlockHash>

    @POST(".")
    suspend fun getEpochInfo(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaBlockHeight>

    @POST(".")
    suspend fun getTokenAccountsByOwner(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaTokenAccounts>

    @POST(".")
    suspend fun getTokenSupply(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<SolanaTokenSupply>

    /**
     * Also decoded as a String result. As with every call here, passing a request built for
     * another method would post that method instead.
     */
    @POST(".")
    suspend fun sendTransaction(@Body rpcRequest: SolanaRpcRequest): SolanaApiResponse<String>
}
