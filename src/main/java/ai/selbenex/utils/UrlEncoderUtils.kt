/*
 * Static helper that detects percent-encoded sequences in a string; the class cannot be
 * instantiated.
 */
package ai.selbenex.utils

class UrlEncoderUtils private constructor() {
    companion object {

        private fun isValidHexChar(c: Char): Boolean {
            return (c in '0'..'9') || (c in 'a'..'f') || (c in 'A'..'F')
        }

        @JvmStatic
        fun hasUrlEncoded(str: String): Boolean {
            var result = false
            for (i in str.indices) {
                // Two characters must follow '%': "a%2F" gives true, while "50%" and "%zz" give
                // false.
                if (str[i] == '%' && i + 2 < str.length) {
                    val c1 = str[i + 1]
                    val c2 = str[i + 2]
                    result = isValidHexChar(c1) && isValidHexChar(c2)
                    if (result) break
                }
            }
            return result
        }
    }

    init {
        throw IllegalStateException("you can't instantiate me!")
    }
}
