package unnamed

import org.web3j.utils.Numeric

/** Hex encoding over web3j's Numeric; hex input may carry a 0x prefix. */
object EncodingUtils {
    fun toHexString(bytes: ByteArray): String = Numeric.toHexStringNoPrefix(bytes)

    fun encodeBytes(bytes: ByteArray, withPrefix: Boolean): String =
        Numeric.toHexString(bytes, 0, bytes.size, withPrefix)

    fun hexToBytes(hex: String): ByteArray = Numeric.hexStringToByteArray(hex)

    fun decodeHex(hex: String): ByteArray = hexToBytes(hex)

    fun decode(hex: String): ByteArray = hexToBytes(hex)

    fun hexToString(hex: String): String = String(hexToBytes(hex), Charsets.UTF_8)

    /** True for a non-empty, even-length run of hex digits, with or without 0x. */
    fun isHexString(value: String): Boolean {
        val digits = Numeric.cleanHexPrefix(value)
        return digits.isNotEmpty() && digits.length % 2 == 0 &&
            digits.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
    }
}

object HexUtils {
    fun stringHexToByteArray(hex: String): ByteArray = Numeric.hexStringToByteArray(hex)

    /** The hex string with a 0x prefix (added once). */
    fun formatHex(hex: String): String = Numeric.prependHexPrefix(hex)
}
