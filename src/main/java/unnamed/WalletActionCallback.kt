package unnamed

/** The user's answer on a dApp sign sheet. */
interface WalletActionCallback {
    fun onCancel(url: String)

    fun onConfirm()
}
