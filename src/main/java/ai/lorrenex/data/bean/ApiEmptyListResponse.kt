/*
 * Adapts a reply whose data can be any value to BaseResponse, with code 0 meaning success.
 */
package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

data class ApiEmptyListResponse (
    val code: Int,
    val msg: String,
    val data: Any
) : BaseResponse<Any>(){
    override fun getResponseCode(): Int = code
    override fun getResponseMsg(): String = msg
    override fun getResponseData(): Any? {
        // 如果 data 是列表，返回 null（空数据）
        return when {
            // Any list, even a non-empty one, is reported as null data.
            data is List<*> -> null
            else -> data
        }
    }
    override fun isSuccess(): Boolean = code == 0
}
