package unnamed

/** Other names for SignUtils' signing and nonce helpers. */
object SignHelper {
    fun sign(key: String, nonce: String, body: String): String = SignUtils.sign(key, nonce, body)

    fun generateNonce(length: Int): String = SignUtils.randomString(length)
}
