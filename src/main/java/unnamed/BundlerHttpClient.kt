package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * POSTs a JSON-RPC body to a private bundler, signed with the SW-Sign / SW-Time / SW-Nonce headers
 * (the scheme of CorporateRequestUtil). Blocks until the reply arrives; the caller reads and closes
 * the body.
 */
class BundlerHttpClient {
    private val client = OkHttpClient.Builder().addInterceptor(CommonInterceptor())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    fun post(url: String, body: String, sign: String, time: String, nonce: String): Response {
        val request = Request.Builder().url(url)
            .header("SW-Sign", sign)
            .header("SW-Time", time)
            .header("SW-Nonce", nonce)
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        return client.newCall(request).execute()
    }
}
