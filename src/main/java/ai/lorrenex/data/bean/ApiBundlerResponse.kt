/*
 * Adapts a code, msg and ApiBundlerBean reply to BaseResponse, with code 0 meaning success.
 */
package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

data class ApiBundlerResponse(
    val code: Int,
    val msg: String, val data: ApiBundlerBean?
) : BaseResponse<String>(){
    override fun getResponseCode(): Int = code
    override fun getResponseMsg(): String = msg
    /**
     * A null data yields an empty string rather than null.
     */
    override fun getResponseData(): String = data?.res ?: ""
    override fun isSuccess(): Boolean = code == 0 
      
}
