package unnamed

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The client MathWebView really installs: page starts go to [mathWebClient], which injects the
 * providers, and then to [client], the one set by the screen; url loading is decided by [client].
 */
class InterceptingWebViewClient(
    private val mathWebClient: MathWebClient,
    private val client: WebViewClient,
    webView: WebView,
) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        mathWebClient.onPageStarted(view, url, favicon)
        client.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        client.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        client.shouldOverrideUrlLoading(view, request)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        client.shouldOverrideUrlLoading(view, url)
}
