package ai.selbenex.network.httpinterceptor

import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When a GET fails for lack of network, answers it from the client's HTTP cache if a copy is
 * there; otherwise the network error goes on to the caller.
 */
class CacheInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request)
        } catch (e: IOException) {
            if (request.method != "GET") throw e
            val cached = chain.proceed(
                request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            )
            // 504 is OkHttp's answer when FORCE_CACHE finds nothing stored.
            if (cached.code == 504) {
                cached.close()
                throw e
            }
            return cached
        }
    }
}
