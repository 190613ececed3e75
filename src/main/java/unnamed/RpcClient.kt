/*
 * Posts a caller-built JSON-RPC payload, blocking the calling thread, and decodes the reply with
 * Gson into type. A non-2xx status or an empty body throws instead of returning.
 */
package unnamed

import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Passes a raw JSON-RPC request through to a chain's RPC node and parses the reply. Blocks until
 * the reply arrives.
 */
class RpcClient(private val rpcUrl: String?) {
    /**
     * Connecting and reading each time out after 30 seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun <T> call(payload: String, type: Class<T>): T? {
        val request = Request.Builder().url(rpcUrl!!)
            .post(payload.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body == null) {
                throw Exception("RPC request failed: ${response.code} ${response.message}")
            }
            // JSON-RPC errors sent with a 2xx status are not thrown. They reach the caller only if
            // type has a field for them.
            return Gson().fromJson(body, type)
        }
    }
}
