/*
 * Maps an OkHttp result to one of two string callbacks. A successful HTTP response with a
 * non-blank body is parsed as ApiResponse. The raw body goes to success only when isSuccess holds,
 * and every other outcome goes to error with a message.
 */
package ai.lorrenex.repository.network

import ai.lorrenex.data.bean.ApiResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResponseCallback( private val error: (String) -> Unit,  private val success: (String) -> Unit) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        error.invoke(e.message.toString())
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // string() reads the whole body and closes it, so it can be called only once per
            // response.
            val responseData = response.body?.string()
            if (!responseData.isNullOrBlank()) {
                val apiTimeResponse = try {
                    Gson().fromJson(responseData, ApiResponse::class.java)
                } catch (e: JsonParseException) {
                    error.invoke(e.message.toString())
                    return
                }
                if (apiTimeResponse.isSuccess) {
                    success.invoke(responseData)
                }else {
                    error.invoke(apiTimeResponse.msg)
                }

            } else {
                error.invoke("response data is null")
            }
        }else {
            response.close()
            error.invoke(response.message)
        }

    }

}
