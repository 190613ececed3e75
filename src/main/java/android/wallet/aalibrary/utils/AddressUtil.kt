/*
 * Shortens long address strings for display.
 */
package android.wallet.aalibrary.utils

object AddressUtil {

    fun getShowAddress(address: String): String {
        var add = address
        // Strings of 24 characters or fewer come back unchanged, while longer ones keep the first
        // 6 and last 4 characters, so a 42-character address becomes "0x1234...abcd".
        if (add.length > 24) {
            val pre = add.substring(0, 6)
            val last = add.substring(add.length - 4, add.length)
            add = "$pre...$last"
        }
        return add
    }

}
