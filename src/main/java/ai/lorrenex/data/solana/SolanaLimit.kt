/*
 * Wraps one mutable limit value held as a string.
 */
package ai.lorrenex.data.solana

class SolanaLimit(var limit: String) {
}
