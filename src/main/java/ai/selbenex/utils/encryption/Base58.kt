/*
 * Converts between byte arrays and Base58 text using the alphabet below. Both directions do long
 * division in place through divmod. Each division's remainder becomes the next digit, written from
 * the end of an oversized buffer toward its front. Each leading zero byte maps to exactly one
 * leading ENCODED_ZERO character, and back.
 */
package ai.selbenex.utils.encryption

object Base58 {
    private val ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray()
    private val ENCODED_ZERO = ALPHABET[0]
    /**
     * A reverse lookup from ASCII code to digit value, filled in init; characters outside the
     * alphabet keep -1.
     */
    private val INDEXES = IntArray(128) { -1 }

    init {
        ALPHABET.indices.forEach { i -> INDEXES[ALPHABET[i].code] = i }
    }

    fun decode(input: String): ByteArray {
        if (input.isEmpty()) return ByteArray(0)

        val input58 = ByteArray(input.length) { i ->
            val c = input[i]
            if (c.code < 128) {
                val digit = INDEXES[c.code]
                check(digit >= 0) { "Invalid character '$c' at position $i" }
                digit.toByte()
            } else error("Invalid character '$c' at position $i")
        }

        // Each leading '1' decodes to one 0x00 byte, restored at the end through outputStart -
        // zeros.
        var zeros = 0
        while (zeros < input58.size && input58[zeros] == 0.toByte()) zeros++

        val decoded = ByteArray(input.length)
        var outputStart = decoded.size
        var inputStart = zeros
        // Each pass divides the base-58 number by 256. For "2" the digits are [1], so the
        // remainder 1 becomes the last byte and the number drops to zero.
        while (inputStart < input58.size) {
            decoded[--outputStart] = divmod(input58, inputStart, 58, 256)
            if (input58[inputStart] == 0.toByte()) inputStart++
        }

        // Drops zero bytes left over from the division before the counted leading zeros are put
        // back.
        while (outputStart < decoded.size && decoded[outputStart] == 0.toByte()) outputStart++

        return decoded.copyOfRange(outputStart - zeros, decoded.size)
    }

    fun encode(input: ByteArray): String {
        if (input.isEmpty()) return ""

        var zeros = 0
        while (zeros < input.size && input[zeros] == 0.toByte()) zeros++

        val tmp = input.copyOf(input.size)
        // Each byte needs about 1.37 base-58 digits, so twice the length is always enough.
        val encoded = CharArray(tmp.size * 2) // upper bound
        var outputStart = encoded.size
        var inputStart = zeros
        while (inputStart < tmp.size) {
            encoded[--outputStart] = ALPHABET[divmod(tmp, inputStart, 256, 58).toInt()]
            if (tmp[inputStart] == 0.toByte()) inputStart++
        }

        while (outputStart < encoded.size && encoded[outputStart] == ENCODED_ZERO) outputStart++
        while (--zeros >= 0) encoded[--outputStart] = ENCODED_ZERO

        return String(encoded, outputStart, encoded.size - outputStart)
    }

    // Divides the number held in bs (from firstDigit on) by divisor in place and returns the remainder.
    private fun divmod(bs: ByteArray, firstDigit: Int, base: Int, divisor: Int): Byte {
        var remainder = 0
        for (i in firstDigit until bs.size) {
            // Masking with 0xFF reads each byte as 0 to 255, not as a signed value.
            val digit = bs[i].toInt() and 0xFF
            val temp = remainder * base + digit
            bs[i] = (temp / divisor).toByte()
            remainder = temp % divisor
        }
        return remainder.toByte()
    }
}
