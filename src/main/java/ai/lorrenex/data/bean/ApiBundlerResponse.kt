package ai.lorrenex.data.bean

import ai.selbenex.network.BaseResponse

data class ApiBundlerResponse(
    val code: Int,
    val msg: String, val data: ApiBundlerBean?
) : BaseResponse<String>(){
    override val responseCode: Int
        get() = code
    override val responseMsg: String
        get() = msg
    /**
     * Missing data or a null res yields an empty string, never null.
     */
    override val responseData: String
        get() = data?.res ?: ""
    /**
     * Only code 0 counts as success, whatever msg says.
     */
    override fun isSuccess(): Boolean = code == 0 
      
}
