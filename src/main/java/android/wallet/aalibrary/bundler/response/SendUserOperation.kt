package android.wallet.aalibrary.bundler.response

import org.web3j.protocol.core.Response

/**
 * eth_sendUserOperation (and getHash): the result is the user-operation hash.
 */
class SendUserOperation : Response<String>() {
    val hash: String
        get() = result
}
