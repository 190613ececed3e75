/*
 * Casts the chain to RealInterceptorChain, swaps in the request returned by prepare(chain), and
 * proceeds with the same call.
 */
package unnamed

import java.io.IOException
import okhttp3.Response

object ChainInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val chain = chain as RealInterceptorChain
        return chain
            .copy(request = chain.request.prepare(chain))
            .proceed(chain.call)
    }
}
