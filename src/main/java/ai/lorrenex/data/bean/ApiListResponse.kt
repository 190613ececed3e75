/*
 * Adapts a code, msg and ApiListBean reply to BaseResponse as a List, with code 0 meaning success.
 */
package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

data class ApiListResponse<T>(
    val code: Int,
    val msg: String, val data: ApiListBean<T>?
) : BaseResponse<List<T>>(){
    override fun getResponseCode(): Int = code
    override fun getResponseMsg(): String = msg
    /**
     * A missing data or a null list both become an empty list.
     */
    override fun getResponseData(): List<T> = data?.list ?: emptyList()
    override fun isSuccess(): Boolean = code == 0
}
