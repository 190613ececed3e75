package unnamed

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import java.math.BigInteger
import org.web3j.crypto.ECKeyPair
import org.web3j.crypto.Sign
import org.web3j.protocol.ObjectMapperFactory
import org.web3j.utils.Numeric

/**
 * Request signing. Each install has its own secp256k1 request key, made on first use and kept in
 * MMKV. sign(a, nonce, body) is an Ethereum personal_sign (EIP-191 prefix, keccak-256) of the
 * UTF-8 text a + nonce + body with that key, returned as 0x-hex r‖s‖v (65 bytes, v = 27/28).
 * a is the signing public key for backend calls and the server time for SW-Time calls; a
 * verifier recovers the public key from the signature and compares it with SW-PublicKey.
 */
object SignUtils {
    private const val SIGN_KEY = "STABLE_REQUEST_SIGN_KEY"
    private const val NONCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    @Volatile
    private var keyPair: ECKeyPair? = null

    @Synchronized
    private fun signKeyPair(): ECKeyPair {
        keyPair?.let { return it }
        val mmkv = MMKV.defaultMMKV()
        val stored = mmkv.decodeString(SIGN_KEY, "")
        val pair = if (!stored.isNullOrEmpty()) {
            ECKeyPair.create(Numeric.toBigInt(stored))
        } else {
            val created = ECKeyPair.create(newPrivateKey())
            mmkv.encode(SIGN_KEY, Numeric.toHexStringWithPrefixZeroPadded(created.privateKey, 64))
            created
        }
        keyPair = pair
        return pair
    }

    private fun newPrivateKey(): BigInteger {
        val n = Sign.CURVE_PARAMS.n
        val bytes = ByteArray(32)
        while (true) {
            RandomUtils.secureRandom().nextBytes(bytes)
            val k = BigInteger(1, bytes)
            if (k.signum() > 0 && k < n) return k
        }
    }

    /** The request key's public key: 0x + 128 hex digits (x‖y, no 04 prefix). */
    fun publicKey(): String = Numeric.toHexStringWithPrefixZeroPadded(signKeyPair().publicKey, 128)

    fun sign(key: String, nonce: String, body: String): String {
        val data = Sign.signPrefixedMessage((key + nonce + body).toByteArray(Charsets.UTF_8), signKeyPair())
        return Numeric.toHexString(data.r + data.s + data.v)
    }

    fun randomString(length: Int): String {
        val random = RandomUtils.secureRandom()
        val sb = StringBuilder(length)
        repeat(length) { sb.append(NONCE_CHARS[random.nextInt(NONCE_CHARS.length)]) }
        return sb.toString()
    }

    /**
     * The request as JSON (serialised as web3j sends it) with the keys of every object in
     * alphabetical order, so the signed text and the posted text are the same.
     */
    fun sortedJson(request: Any): JsonObject {
        val json = ObjectMapperFactory.getObjectMapper().writeValueAsString(request)
        return sort(JsonParser.parseString(json)).asJsonObject
    }

    private fun sort(element: JsonElement): JsonElement = when {
        element.isJsonObject -> JsonObject().also { out ->
            element.asJsonObject.entrySet().sortedBy { it.key }.forEach { (k, v) -> out.add(k, sort(v)) }
        }
        element.isJsonArray -> JsonArray().also { out -> element.asJsonArray.forEach { out.add(sort(it)) } }
        else -> element
    }
}
