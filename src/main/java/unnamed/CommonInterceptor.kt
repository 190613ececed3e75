package unnamed

import ai.lorrenex.config.App
import ai.lorrenex.config.getStableManager
import androidx.core.content.pm.PackageInfoCompat
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the headers every backend call carries: JSON accept type, platform, the app's version
 * code and the version the user skipped (the server decides hasNewVersion from them), the UI
 * language and, when one is stored, the session token.
 */
class CommonInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("Platform", "Android")
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
        appVersionCode()?.let { builder.header("App-Version", it.toString()) }
        getStableManager().getVersionCheck().takeIf { it.isNotEmpty() }?.let { builder.header("Skip-Version", it) }
        val token = getStableManager().getToken()
        if (token.isNotEmpty()) builder.header("Token", token)
        return chain.proceed(builder.build())
    }

    private fun appVersionCode(): Long? = runCatching {
        val context = App.appContext
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    }.getOrNull()
}
