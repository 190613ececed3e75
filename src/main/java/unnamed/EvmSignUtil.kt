package unnamed

import java.nio.charset.StandardCharsets
import org.web3j.crypto.Keys
import org.web3j.crypto.Sign
import org.web3j.utils.Numeric

object EvmSignUtil {
    /**
     * personal_ecRecover: the address that signed message as an Ethereum signed message. A
     * 0x-prefixed hex message is taken as bytes, any other as UTF-8 text. The signature is
     * r ‖ s ‖ v (65 bytes, hex).
     */
    fun recoverAddress(message: String, signature: String): String {
        val messageBytes = if (Numeric.containsHexPrefix(message) && message.length % 2 == 0 &&
            message.substring(2).all { Character.digit(it, 16) >= 0 }
        ) {
            Numeric.hexStringToByteArray(message)
        } else {
            message.toByteArray(StandardCharsets.UTF_8)
        }
        val signatureData = Sign.signatureDataFromHex(signature)
        val publicKey = Sign.signedPrefixedMessageToKey(messageBytes, signatureData)
        return Keys.toChecksumAddress(Keys.getAddress(publicKey))
    }
}
