/*
 * Declares the Retrofit calls for company-wallet approval messages and company info. The calls are
 * all suspend functions, and the ones keyed by wallet address send it as the address query
 * parameter. The three POSTs that change a message take their signature headers as arguments, so
 * the caller must build them for the exact body it passes. The companion picks the server: a
 * system property when one is set, otherwise StableApiService's base URL, always ending in a
 * slash.
 */
package unnamed

import ai.lorrenex.data.bean.ApiEmptyListResponse
import ai.lorrenex.data.bean.ApiResponse
import ai.lorrenex.data.bean.HasWaitingMsgRes
import ai.lorrenex.data.bean.MessageApproveReq
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.bean.MessageDetailRes
import ai.lorrenex.data.bean.MessageListRes
import ai.lorrenex.data.bean.MessageNoticeRes
import ai.lorrenex.data.bean.MessageRejectReq
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The backend's company-wallet endpoints: approval messages and company info. Signed calls carry
 * SW-Sign / SW-PublicKey / SW-Nonce headers over the JSON body (see SignUtils.sign).
 */
interface CorporateApi {

    /**
     * The address query parameter limits the list to that wallet's messages.
     */
    @GET("api/v1/messages")
    suspend fun getMessageList(@Query("address") address: String): ApiResponse<MessageListRes>

    /**
     * The id fills the path, so id "42" requests api/v1/messages/42?address=….
     */
    @GET("api/v1/messages/{id}")
    suspend fun getMessageDetail(
        @Path("id") id: String,
        @Query("address") address: String
    ): ApiResponse<MessageDetailRes>

    /**
     * The reply data is left untyped as Any, so callers only check the ApiResponse wrapper.
     */
    @POST("api/v1/messages")
    suspend fun createMessage(
        @Body req: MessageCreateReq,
        @Header("SW-Sign") sign: String,
        @Header("SW-PublicKey") publicKey: String,
        @Header("SW-Nonce") nonce: String
    ): ApiResponse<Any>

    /**
     * Same header contract as createMessage, with the approval request as the body.
     */
    @POST("api/v1/messages/approve")
    suspend fun approveMessage(
        @Body req: MessageApproveReq,
        @Header("SW-Sign") sign: String,
        @Header("SW-PublicKey") publicKey: String,
        @Header("SW-Nonce") nonce: String
    ): ApiResponse<Any>

    /**
     * Same header contract as createMessage, with the rejection request as the body.
     */
    @POST("api/v1/messages/reject")
    suspend fun rejectMessage(
        @Body req: MessageRejectReq,
        @Header("SW-Sign") sign: String,
        @Header("SW-PublicKey") publicKey: String,
        @Header("SW-Nonce") nonce: String
    ): ApiResponse<Any>

    @GET("api/v1/messages/notice")
    suspend fun getMessageNotice(@Query("address") address: String): ApiResponse<MessageNoticeRes>

    @GET("api/v1/messages/waiting")
    suspend fun hasWaitingMessage(@Query("address") address: String): ApiResponse<HasWaitingMsgRes>

    /**
     * This is a POST with no body, only the address query. The reply is an ApiEmptyListResponse,
     * not an ApiResponse.
     */
    @POST("api/v1/messages/update")
    suspend fun updateMessages(@Query("address") address: String): ApiEmptyListResponse

    /** Company info for a member key; data is an EntinfoRes object, kept untyped as callers re-parse it. */
    @GET("api/v1/ent_info")
    suspend fun getEntinfo(@Query("key") key: String): ApiResponse<Any?>

    companion object {
        // This is a Java system property key, read by getBaseUrl, not an Android resource.
        const val BASE_URL_PROPERTY = "lorrenex.corporate.url"

        /** lorrenex.corporate.url when set, else the same server as StableApiService. */
        fun getBaseUrl(): String {
            // Trimming lets a value of only spaces count as unset.
            val url = System.getProperty(BASE_URL_PROPERTY)?.trim()
            // An unset or empty property falls back to the main API server.
            if (url.isNullOrEmpty()) return StableApiService.getBaseUrl()
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
