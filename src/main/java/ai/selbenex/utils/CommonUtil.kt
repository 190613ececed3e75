/*
 * Runs suspend work in GlobalScope on the IO dispatcher and delivers results on the Main
 * dispatcher; it also opens URLs through a VIEW intent. The two coroutine helpers handle failure
 * differently: the launch variant passes an AppException to a callback, while the async variant
 * rethrows. Neither helper is tied to a lifecycle, so the work keeps running after its caller is
 * gone unless the returned handle is cancelled.
 */
package ai.selbenex.utils

import ai.selbenex.network.AppException
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CommonUtil {

    /**
     * 使用全局模块的协程启动器  GlobalScope
     * 进行异步请求，完成回调到主线程
     * @param block 请求体 方法必须要是suspend
     * @param success  请求成功的回调，主线程进行回调
     */
    fun <T> createGlobalScopeAsync(
        block: suspend () -> T,
        error: (AppException) -> Unit = {

        },
        success: suspend (T) -> Unit,
    ): Deferred<Result<T>> {
        // Work starts at once on IO. On success the async block returns the Result from the
        // onSuccess/onFailure chain, so await yields a success Result.
        return GlobalScope.async(
            context = Dispatchers.IO,
            block = {
                runCatching {
                    block.invoke()
                }.onSuccess {
                    withContext(Dispatchers.Main) {
                        success(it)
                    }
                }.onFailure {
                    // 失败时在主线程抛出异常，不调用 error
                    withContext(Dispatchers.Main) {
                        // This throw escapes the Result chain. The Deferred therefore completes
                        // exceptionally, and await rethrows an IllegalStateException whose message
                        // is the original throwable's toString.
                        throw IllegalStateException(it.toString())
                    }
                }
            }
        )
    }

    fun <T> createGlobalScopeLaunch(
        block: suspend () -> T,
        errorBack: (AppException) -> Unit = {

        },
        success: (T) -> Unit,
    ): Job {
        return GlobalScope.launch(context = Dispatchers.IO, block = {
            runCatching {
                block.invoke()
            }.onSuccess {
                withContext(Dispatchers.Main) {
                    success.invoke(it)
                }
            }.onFailure {
                withContext(Dispatchers.Main) {
                    // Every throwable from block becomes an AppException with code 1000000 and the
                    // throwable's message, which may be null.
                    errorBack.invoke(AppException(1000000, it.message))
                }
            }
        })
    }


    fun openByBrowserInActivity(context: Context?, appSchemeUrl: String) {
        try {
            // A null context ends the call silently, before any intent is built.
            if (context == null) {
                return
            }
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = android.net.Uri.parse(appSchemeUrl)
            val packageManager = context.packageManager
            // 获取系统中能打开该链接的应用
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // 取出各应用的包名
            val intentContain = list.map {
                it.activityInfo.packageName
            }
            // 判断是否拿到 支持通用链接的浏览器包名
            if (intentContain.contains("com.android.browser")) {
                // If the stock browser package is among the handlers, the intent is made explicit
                // to its BrowserActivity. Otherwise it stays implicit and the system resolves the
                // handler.
                val componentName =
                    ComponentName(
                        "com.android.browser",
                        "com.android.browser.BrowserActivity"
                    )
                // 指定打开链接的浏览器
                intent.component = componentName
            }
            // Any failure here or in parsing, such as no matching activity, is swallowed by the
            // empty catch, so callers get no signal.
            context.startActivity(intent)
        } catch (t: Throwable) {
        }
    }

    /**
     * 显示服务条约
     */
    fun openStableServicePage(activity: Activity) {
        // Passes a fixed URL, so it keeps the silent failure behaviour of the method above.
        openByBrowserInActivity(activity, "https://wallet-docs.example/privacy-policy-terms-of-service")
    }

}
