package unnamed

/** A wrapper that answers the page's LorreNex calls; it receives them as a [JsMessageListener]. */
interface JsWrapper
