package unnamed

/**
 * The EVM provider's side of the page bridge: requests come in through [postMessage], replies go
 * back keyed by the request id.
 */
interface DappCallback {
    fun postMessage(json: String)

    fun sendErrorMessage(id: String?, errorMsg: String?)

    fun sendError2(id: String?, errorMsg: Any?)

    fun sendResponse2(id: String?, msg: Any?)
}
