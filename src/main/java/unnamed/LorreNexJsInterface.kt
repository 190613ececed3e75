package unnamed

import android.webkit.JavascriptInterface

/**
 * Added to the page as `LorreNex`: the page calls `window.LorreNex.postMessage(json)`, answered
 * through `mathwalletCallback(id, error, result)`.
 */
class LorreNexJsInterface(private val listener: JsMessageListener) {
    @JavascriptInterface
    fun postMessage(message: String) {
        listener.handleMessage(message)
    }
}
