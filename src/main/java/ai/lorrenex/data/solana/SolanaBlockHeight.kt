/*
 * Holds a block height as a Long that defaults to zero.
 */
package ai.lorrenex.data.solana

class SolanaBlockHeight {
    var blockHeight: Long = 0
}
