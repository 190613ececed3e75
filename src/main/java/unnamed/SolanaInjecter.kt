package unnamed

import android.webkit.JavascriptInterface

/**
 * Added to the page as `solanaInjecter`: the injected Solana provider calls
 * `window.solanaInjecter.postMessage(json)`.
 */
class SolanaInjecter(private val handler: JsBridgeMarker) {
    @JavascriptInterface
    fun postMessage(message: String) {
        handler.onMessage(message)
    }
}
