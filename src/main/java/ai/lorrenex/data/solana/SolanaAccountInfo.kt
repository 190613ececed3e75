/*
 * Holds an account's slot context and owner; each stays null until assigned.
 */
package ai.lorrenex.data.solana

class SolanaAccountInfo {
    var context: SlotInfo? = null
    var value: AccountInfo? = null

    class SlotInfo {
        var slot: Int = 0
    }

    class AccountInfo {
        var owner: String? = null
    }
}
