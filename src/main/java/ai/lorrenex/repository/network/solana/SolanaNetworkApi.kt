/*
 * Supplies one shared network client for Solana RPC calls, created lazily under a lock, with no
 * extra interceptors and its own cache name.
 */
package ai.lorrenex.repository.network.solana

import ai.selbenex.network.BaseNetworkApi
import okhttp3.OkHttpClient

class SolanaNetworkApi : BaseNetworkApi() {
    companion object {
        @JvmStatic
        val instance: SolanaNetworkApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SolanaNetworkApi()
        }
    }

    override fun addInterceptors(builder: OkHttpClient.Builder) {
    }

    override fun appCacheName(): String {
        return "solana_cache"
    }
}
