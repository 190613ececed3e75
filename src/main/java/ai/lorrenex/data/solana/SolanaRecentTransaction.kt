/*
 * Holds a nullable list of recent transaction entries, each with a signature and a slot.
 */
package ai.lorrenex.data.solana

class SolanaRecentTransaction {
    var result: MutableList<ResultBean>? = null

    class ResultBean {
        /**
         * err, memo and blockTime are typed Any, so callers must check their runtime type.
         */
        var err: Any? = null

        var memo: Any? = null

        var blockTime: Any? = null

        var signature: String? = null

        var slot = 0
    }
}
