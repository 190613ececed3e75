package unnamed

/** Receives one JSON message from the page's injected Solana provider. */
interface JsBridgeMarker {
    fun onMessage(message: String)
}
