/*
 * Turns message text into bytes: text that isHex accepts is hex-decoded, and anything else is
 * encoded as a UTF-8 string.
 */
package ai.lorrenex.data.local.dapp

import kotlin.text.Regex
import unnamed.HexUtils

data class PersonalMessage(var data: String, val needToHash: Boolean) {

    private fun getDataFromHexAsBytes(): ByteArray {
        return HexUtils.stringHexToByteArray(data)
    }

    /**
     * Recomputed on each read from the current data, which is var and may change.
     */
    val dataFromMessageAsBytes: ByteArray get() {
        return if (isHex(data)) {
            getDataFromHexAsBytes()
        } else data.toByteArray()
    }

    /**
     * Empty text, or a bare "0x", fails the match because the pattern needs at least one hex
     * digit.
     */
    fun isHex(data: String): Boolean {
        // An optional "0x" prefix is ignored
        val hex = if (data.startsWith("0x")) data.removePrefix("0x") else data
        val regex = "^[A-Fa-f0-9]+$"
        return hex.matches(Regex(regex))
    }
}
