package unnamed

/** The outcome of a dApp request, for the page's request [id]. */
interface WalletResponseListener {
    fun onSuccess(id: String, data: String?)

    fun onError(id: String, errorMsg: String?)
}
