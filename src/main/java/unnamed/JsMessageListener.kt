package unnamed

/** Receives one JSON message from the page through the LorreNex interface. */
interface JsMessageListener {
    fun handleMessage(message: String)
}
