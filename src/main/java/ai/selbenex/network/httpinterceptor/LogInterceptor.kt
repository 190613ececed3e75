/*
 * Wraps chain.proceed with a line before and after, sent through LogUtils.debugInfo, and times the
 * call on the monotonic System.nanoTime clock; the response and any IOException pass through
 * unchanged.
 */
package ai.selbenex.network.httpinterceptor

import ai.selbenex.utils.LogUtils
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each call's method, URL, status and time taken, and the error of a call that fails.
 */
class LogInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        LogUtils.debugInfo("--> ${request.method} ${request.url}")
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            LogUtils.debugInfo("<-- HTTP FAILED ${request.url}: ${e.message}")
            // Rethrown so the failure still reaches the caller; only the log line is added.
            throw e
        }
        // Counts only until proceed returns, so reading the body later is not included.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        LogUtils.debugInfo("<-- ${response.code} ${response.message} ${request.url} (${tookMs}ms)")
        return response
    }
}
