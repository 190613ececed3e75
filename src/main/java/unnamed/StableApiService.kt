package unnamed

/**
 * Retrofit service for StableApi's endpoints. Its base URL comes from the Java system property
 * lorrenex.api.url when set, else from DEFAULT_BASE_URL (this machine, port 18080).
 */
interface StableApiService : StableApi {
    companion object {
        const val BASE_URL_PROPERTY = "lorrenex.api.url"
        const val DEFAULT_BASE_URL = "http://127.0.0.1:18080/"

        fun getBaseUrl(): String {
            val url = System.getProperty(BASE_URL_PROPERTY)?.trim()
            val base = if (url.isNullOrEmpty()) DEFAULT_BASE_URL else url
            // Retrofit needs a base URL that ends in '/'.
            return if (base.endsWith("/")) base else "$base/"
        }
    }
}
