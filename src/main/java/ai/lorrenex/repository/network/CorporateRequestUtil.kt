/*
 * Sends a signed JSON POST request. It first fetches the server time synchronously, then creates a
 * nonce and a signature from the time, the nonce and the body. These three values go out as the
 * SW-Time, SW-Nonce and SW-Sign headers. The call is then enqueued with a ResponseCallback, which
 * reports the result through the given error and success lambdas.
 */
package ai.lorrenex.repository.network

import ai.lorrenex.config.stableManager
import ai.selbenex.network.httpinterceptor.CacheInterceptor
import ai.selbenex.network.httpinterceptor.LogInterceptor
import ai.selbenex.utils.CommonUtil
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.CommonInterceptor
import unnamed.SignHelper

object CorporateRequestUtil {

    /** Callers' Java-style accessor: the object itself. */
    val instance: CorporateRequestUtil
        get() = this

    fun post(url: String, params: String, error: (String) -> Unit, success: (String) -> Unit) {
        // A new client with its own interceptors is built on every call, with 30-second connect,
        // read and write timeouts.
        val client = OkHttpClient.Builder().addInterceptor(CommonInterceptor())
            .addInterceptor(LogInterceptor()).addInterceptor(CacheInterceptor())
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        // Fetch the server time used for signing before sending the request
        var bundlerTime = ""
        // runBlocking blocks the calling thread until the async time fetch completes, so
        // bundlerTime is filled in before the signature is computed below.
        runBlocking {
            CommonUtil.createGlobalScopeAsync({
                stableManager.getBundlerTime()
            }) {
                // If the call fails, its message is thrown and the request does not go out.
                if (it!!.isSuccess) {
                    bundlerTime = it.data.serverTime
                } else throw Exception(it.msg)
            }.await()
        }

        val nonce = SignHelper.generateNonce(10)
        val sign = SignHelper.sign(bundlerTime, nonce, params)
        val jsonBody: RequestBody = params.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        val httpRequest =
            Request.Builder().url(url).header("SW-Sign", sign).header("SW-Time",
                    bundlerTime,
                ).header("SW-Nonce", nonce).post(jsonBody).build()

        val call = client.newCall(httpRequest)
        // enqueue returns at once, and the callback later runs on an OkHttp worker thread, not on
        // the caller's thread.
        call.enqueue(ResponseCallback(error, success))

    }
}
