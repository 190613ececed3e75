package ai.selbenex.network

import ai.lorrenex.config.App
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds Retrofit services on one OkHttp client per subclass. Subclasses add their interceptors
 * and name the HTTP cache folder.
 */
abstract class BaseNetworkApi {

    abstract fun addInterceptors(builder: OkHttpClient.Builder)

    abstract fun appCacheName(): String

    private val services = ConcurrentHashMap<String, Any>()

    val okHttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        cacheDir()?.let { builder.cache(Cache(it, 10L * 1024 * 1024)) }
        addInterceptors(builder)
        builder.build()
    }

    /** Services are kept per class and base URL, so repeated calls share one proxy. */
    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T {
        val key = serviceClass.name + "@" + baseUrl
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(key) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass) as Any
        } as T
    }

    private fun cacheDir(): File? = runCatching {
        File(App.appContext.cacheDir, appCacheName())
    }.getOrNull()
}
