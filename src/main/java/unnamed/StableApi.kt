/*
 * Retrofit declarations for the backend: each suspend function is one HTTP call whose query, path,
 * form, header and body values come straight from its parameters. Nothing here signs, so for
 * signed calls the caller must first compute the signature and nonce over exactly the values it
 * then passes. Replies are wrapped in ApiResponse or ApiListResponse, except for getMarket.
 */
package unnamed

import ai.lorrenex.data.bean.AnnouncementReq
import ai.lorrenex.data.bean.AnnouncementRes
import ai.lorrenex.data.bean.ApiIdBean
import ai.lorrenex.data.bean.ApiListResponse
import ai.lorrenex.data.bean.ApiResponse
import ai.lorrenex.data.bean.AppVersionBean
import ai.lorrenex.data.bean.BindInviteCodeRes
import ai.lorrenex.data.bean.BundlerTimeRes
import ai.lorrenex.data.bean.CardsRes
import ai.lorrenex.data.bean.CheckInviteCodeRes
import ai.lorrenex.data.bean.DeviceEventBean
import ai.lorrenex.data.bean.DomainResolverReq
import ai.lorrenex.data.bean.MarketBean
import ai.lorrenex.data.bean.MiniappurlRes
import ai.lorrenex.data.bean.PaymasterDataBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.data.bean.TransactionListReq
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.solana.SolanaGasRes
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app backend's wallet endpoints (Retrofit; relative to StableApiService.getBaseUrl()).
 * StableManager implements this interface by forwarding to the Retrofit service.
 * Signed calls carry the signature, the signing key (or server time) and the nonce in the
 * SW-Sign / SW-PublicKey (or SW-Time) / SW-Nonce headers; see SignUtils.sign.
 */
interface StableApi {

    /**
     * Takes no parameters; the chain list is decoded directly into BlockChainTable database rows.
     */
    @GET("api/v1/block_chains")
    suspend fun getBlockChains(): ApiListResponse<BlockChainTable>

    /**
     * Both values travel as query parameters, which Retrofit URL-encodes.
     */
    @GET("api/v1/tokens")
    suspend fun getTokens(
        @Query("chain_type") chainType: String,
        @Query("chain_id") chainId: String
    ): ApiListResponse<TokenTable>

    /**
     * A POST despite the get name: address fills the path, chain_id is a query parameter and the
     * request object goes in the JSON body.
     */
    @POST("api/v1/transactions/{address}")
    suspend fun getTransactionList(
        @Path("address") address: String,
        @Query("chain_id") chain: String,
        @Body req: TransactionListReq
    ): ApiListResponse<TransactionBean>

    /**
     * Takes the same parameters as getTransactionList but sends them to the token_transactions
     * path.
     */
    @POST("api/v1/token_transactions/{address}")
    suspend fun queryTransactionList(
        @Path("address") address: String,
        @Query("chain_id") chain: String,
        @Body req: TransactionListReq
    ): ApiListResponse<TransactionBean>

    @GET("api/v1/app_version")
    suspend fun getAppVersion(): ApiResponse<AppVersionBean>

    /**
     * Also a POST for a read; the request object is sent as the JSON body.
     */
    @POST("api/v1/announcement")
    suspend fun getAnnouncement(@Body req: AnnouncementReq): ApiResponse<AnnouncementRes>

    @GET("api/v1/mini_app_url")
    suspend fun getMiniAppUrl(): ApiResponse<MiniappurlRes>

    @GET("api/v1/cards")
    suspend fun getCards(): ApiListResponse<CardsRes>

    /**
     * Unsigned check made before binding. Its query key is the camelCase inviteCode, unlike the
     * snake_case keys of the chain calls.
     */
    @GET("api/v1/invite_code/check")
    suspend fun checkInviteCode(@Query("inviteCode") inviteCode: String): ApiResponse<CheckInviteCodeRes>

    /** Signed: the signature covers {"inviteCode":…,"publicKey":…}, sent again as the form fields. */
    @FormUrlEncoded
    @POST("api/v1/invite_code/bind")
    suspend fun bindInviteCodeApi(
        @Query("publicKey") publicKey: String,
        @Query("inviteCode") inviteCode: String,
        @Field("publicKey") bodyPublicKey: String,
        @Field("inviteCode") bodyInviteCode: String,
        @Header("SW-Sign") sign: String,
        @Header("SW-PublicKey") signPublicKey: String,
        @Header("SW-Nonce") nonce: String
    ): ApiResponse<BindInviteCodeRes>

    /** Signed: the signature covers {"publicKey":…}. */
    @GET("api/v1/points")
    suspend fun queryPoints(
        @Query("publicKey") publicKey: String,
        @Query("query") query: String,
        @Header("SW-Sign") sign: String,
        @Header("SW-PublicKey") signKey: String,
        @Header("SW-Nonce") nonce: String
    ): ApiResponse<PointsRes>

    /**
     * Resolves a domain name on one chain; all three values are sent as query parameters.
     */
    @GET("api/v1/domain_resolver")
    suspend fun domainResolver(
        @Query("chain_type") chainType: String,
        @Query("chain_id") chainId: String,
        @Query("domain") domain: String
    ): ApiResponse<DomainResolverReq>

    /**
     * Gas figures come from this backend, not from the Solana node behind SolanaRpcApi.
     */
    @GET("api/v1/solana/gas")
    suspend fun getSolanaGas(): ApiResponse<SolanaGasRes>

    /**
     * Keyed by chain_id and token, both sent as query parameters.
     */
    @GET("api/v1/paymaster/exchange_rate")
    suspend fun getPaymasterExchangeRate(
        @Query("chain_id") chain: String,
        @Query("token") token: String
    ): ApiResponse<PaymasterExchangeRateRes>

    /** Signed with the server time: the signature covers the JSON body. */
    @POST("api/v1/paymaster/data")
    suspend fun getPaymasterData(
        @Header("SW-Sign") sign: String,
        @Header("SW-Time") time: String,
        @Header("SW-Nonce") nonce: String,
        @Query("chain_id") chainId: String,
        @Body body: JsonObject
    ): ApiResponse<PaymasterDataBean>

    @GET("api/v1/bundler/time")
    suspend fun getBundlerTime(): ApiResponse<BundlerTimeRes>

    @POST("api/v1/device_events")
    suspend fun uploadDeviceEvent(@Body bean: DeviceEventBean): ApiResponse<ApiIdBean>

    /**
     * The only call whose reply is not wrapped in ApiResponse or ApiListResponse; MarketBean is
     * decoded from the whole body.
     */
    @GET("api/v1/market")
    suspend fun getMarket(@Query("symbol") symbol: String): MarketBean
}
