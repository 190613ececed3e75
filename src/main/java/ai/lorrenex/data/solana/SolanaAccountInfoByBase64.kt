/*
 * Holds a slot context and an account value with data strings, an executable flag, lamports and
 * owner; nested parts start null and numbers start at zero.
 */
package ai.lorrenex.data.solana

class SolanaAccountInfoByBase64 {
    var context: ContextBean? = null
    var value: ValueBean? = null

    class ContextBean {
        var slot: Int = 0
    }

    class ValueBean {
        var data: List<String>? = null
        var isExecutable: Boolean = false
        var lamports: Long = 0
        var owner: String? = null
    }
}
