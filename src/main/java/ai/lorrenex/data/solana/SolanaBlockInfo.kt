/*
 * Holds a block info reply: a context slot, plus a value with a blockhash, a fee calculator and
 * the last valid block height and slot.
 */
package ai.lorrenex.data.solana

class SolanaBlockInfo {
    var context: ContextBean? = null

    var value: ValueBean? = null

    class ContextBean {
        var slot = 0
    }

    class ValueBean {
        var blockhash: String? = null

        var feeCalculator: FeeCalculatorBean? = null

        var lastValidBlockHeight = 0

        var lastValidSlot = 0

        class FeeCalculatorBean {
            /**
             * Lamports charged per signature; stays 0 when never set.
             */
            var lamportsPerSignature: Long = 0
        }
    }
}
