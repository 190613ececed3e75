/*
 * Provides a WebView that configures its own settings when constructed and installs
 * MathChromeWebViewClient as its chrome client. Any WebViewClient later set on it is wrapped in
 * InterceptingWebViewClient together with mathWebClient. Every single-argument loadUrl is moved
 * onto the main dispatcher and sent with a fixed header map. Callers wire chrome callbacks through
 * setChromeListeners after construction; until then every listener in the chrome client is null.
 */
package ai.lorrenex.ui.customui.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.InterceptingWebViewClient
import unnamed.MathWebClient

class MathWebView : WebView {
    /**
     * Built from the view's context during property initialization and handed to every
     * InterceptingWebViewClient that setWebViewClient creates.
     */
    val mathWebClient: MathWebClient = MathWebClient(context)

    val mathChromeWebViewClient: MathChromeWebViewClient = MathChromeWebViewClient()
    /**
     * A getter rather than a stored map, so each load builds a fresh copy of the same seven
     * headers.
     */
    private val web3Headers: Map<String, String>
        get() = mapOf(
            "Connection" to "close",
            "Content-Type" to "text/plain",
            "Access-Control-Allow-Origin" to "*",
            "Access-Control-Allow-Methods" to "GET, POST, DELETE, PUT, OPTIONS",
            "Access-Control-Max-Age" to "600",
            "Access-Control-Allow-Credentials" to "true",
            "Access-Control-Allow-Headers" to "accept, authorization, Content-Type"
        )

    constructor(context: Context) : this(context, null)

    /**
     * Kotlin runs property initializers after the super call and before this body, so
     * mathChromeWebViewClient already exists when configureSettings assigns it.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        configureSettings()
    }

    fun configureSettings() {
        settings.apply {
            databaseEnabled = true
            defaultTextEncodingName = "UTF-8"
            displayZoomControls = false
            loadWithOverviewMode = true
            blockNetworkImage = false
            domStorageEnabled = true
            allowContentAccess = true
            javaScriptEnabled = true
            mediaPlaybackRequiresUserGesture = false
            javaScriptCanOpenWindowsAutomatically = true
            allowFileAccess = true
            setSupportMultipleWindows(true)
            setSupportZoom(true)
            // The existing agent string is kept and the app version name is appended twice; with
            // version "1.2" it becomes "<base> MdsApp/1.2 ExampleApp/1.2".
            val on = userAgentString
            val version = AppUtils.getAppVersionName()
            userAgentString = String.format("%s MdsApp/%s ExampleApp/%s", on, version, version)
            builtInZoomControls = true
            useWideViewPort = true
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            setGeolocationEnabled(true)
        }
        // Clearing with true also removes disk files, and LOAD_NO_CACHE then makes later loads go
        // to the network instead of the cache.
        clearCache(true)
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Compatibility mode lets WebView load some non-HTTPS subresources inside HTTPS pages
        // under its own rules.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webChromeClient = mathChromeWebViewClient
    }

    /**
     * All eight parameters are non-null and every one is assigned, so one call replaces the whole
     * set of listeners.
     */
    fun setChromeListeners(
        onOpenFilePickerListener: MathChromeWebViewClient.FilePickerListener,
        onProgressChangedListener: MathChromeWebViewClient.ProgressChangedListener,
        onCreateViewListener: MathChromeWebViewClient.CreateWindowListener,
        onJsAlertListener: MathChromeWebViewClient.JsAlertListener,
        onJsPromptListener: MathChromeWebViewClient.JsPromptListener,
        onReceivedIconListener: MathChromeWebViewClient.ReceivedIconListener,
        onPermissionRequestListener: MathChromeWebViewClient.PermissionRequestListener,
        onConsoleMessageListener: MathChromeWebViewClient.ConsoleMessageListener
    ) {
        mathChromeWebViewClient.onOpenFilePickerListener = onOpenFilePickerListener
        mathChromeWebViewClient.onProgressChangedListener = onProgressChangedListener
        mathChromeWebViewClient.onCreateViewListener = onCreateViewListener
        mathChromeWebViewClient.onJsAlertListener = onJsAlertListener
        mathChromeWebViewClient.onJsPromptListener = onJsPromptListener
        mathChromeWebViewClient.onReceivedIconListener = onReceivedIconListener
        mathChromeWebViewClient.onPermissionRequestListener = onPermissionRequestListener
        mathChromeWebViewClient.onConsoleMessageListener = onConsoleMessageListener
    }

    override fun loadUrl(url: String) {
        // Loads on the main thread with the Web3 headers attached
        GlobalScope.launch(Dispatchers.Main) {
            // This calls the two-argument overload below, not this method, so it does not recurse.
            loadUrl(url, web3Headers)
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        // Only the client passed in is wrapped, so a later call makes a fresh wrapper around the
        // new client and does not nest wrappers.
        super.setWebViewClient(
            InterceptingWebViewClient(
                mathWebClient,
                client,
                this,
            )
        )
    }

    /**
     * Passes straight to WebView; callers using this overload bypass the coroutine and the fixed
     * header map.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
    }

}
