package unnamed

import android.webkit.JavascriptInterface

/**
 * Added to the page as `ethWeb3`: the injected EVM provider calls `window.ethWeb3.postMessage(json)`.
 */
class EthWeb3JsInterface(private val handler: DappCallback) {
    @JavascriptInterface
    fun postMessage(json: String) {
        handler.postMessage(json)
    }
}
