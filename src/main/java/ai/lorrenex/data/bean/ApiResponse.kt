/*
 * Generic reply adapter that passes code, msg and data straight through to BaseResponse, with code
 * 0 meaning success.
 */
package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

/**
    appserver返回值—通用
 */
data class ApiResponse <T>(
    val code: Int,
    val msg: String,
    val data: T
) : BaseResponse<T>(){
    override fun getResponseCode(): Int = code
    override fun getResponseData(): T = data
    override fun getResponseMsg(): String = msg
    override fun isSuccess(): Boolean = code == 0
}
