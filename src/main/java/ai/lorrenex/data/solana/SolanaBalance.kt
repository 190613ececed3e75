/*
 * Holds a balance as a Long that defaults to zero, with an optional slot context.
 */
package ai.lorrenex.data.solana

class SolanaBalance {
    var context: SlotInfo? = null
    var value: Long = 0

    class SlotInfo {
        var slot: Int = 0
    }
}
