package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

data class ApiEmptyListResponse (
    val code: Int,
    val msg: String,
    val data: Any
) : BaseResponse<Any>(){
    override val responseCode: Int
        get() = code
    override val responseMsg: String
        get() = msg
    override val responseData: Any?
        get() {
            // 如果 data 是列表，返回 null（空数据）
            return when {
                // A list payload, empty or not, is reported as no data; any other value passes
                // through unchanged.
                data is List<*> -> null
                else -> data
            }
        }
    override fun isSuccess(): Boolean = code == 0
}
