/*
 * Holds one Long result that stays zero until set.
 */
package ai.lorrenex.data.solana

class SolanaMinimumBalance {
    var result: Long = 0
}
