/*
 * Network API subclass that adds CommonInterceptor to the client builder and names its cache; one
 * shared instance is created lazily.
 */
package ai.lorrenex.repository.network

import ai.selbenex.network.BaseNetworkApi
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import unnamed.CommonInterceptor

class StableNetworkApi : BaseNetworkApi() {

    override fun addInterceptors(builder: OkHttpClient.Builder) {
        builder.addInterceptor(CommonInterceptor())
    }

    override fun appCacheName(): String {
        return "lorrenex_cache"
    }

    companion object {

        /**
         * SYNCHRONIZED mode creates the instance only once, even when several threads first access
         * it at the same time.
         */
        val instance: StableNetworkApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            StableNetworkApi()
        }
    }
}
