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
    override val responseCode: Int
        get() = code
    override val responseData: T
        get() = data
    override val responseMsg: String
        get() = msg
    /**
     * Only code 0 counts as success; msg plays no part.
     */
    override fun isSuccess(): Boolean = code == 0
}
