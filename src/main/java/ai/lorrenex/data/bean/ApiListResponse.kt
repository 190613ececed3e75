package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

data class ApiListResponse<T>(
    val code: Int,
    val msg: String, val data: ApiListBean<T>?
) : BaseResponse<List<T>>(){
    override val responseCode: Int
        get() = code
    override val responseMsg: String
        get() = msg
    /**
     * A null data or a null list both give an empty list, so callers never receive null.
     */
    override val responseData: List<T>
        get() = data?.list ?: emptyList()
    override fun isSuccess(): Boolean = code == 0
}
