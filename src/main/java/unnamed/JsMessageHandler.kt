package unnamed

/**
 * A wrapper that receives a provider's messages from the page. What it receives them through is
 * given by its sibling interface: [DappCallback.postMessage] (EVM) or [JsBridgeMarker.onMessage]
 * (Solana).
 */
interface JsMessageHandler
