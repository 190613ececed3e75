/*
 * Wraps one mutable encoding string.
 */
package ai.lorrenex.data.solana

class SolanaEncoding(var encoding: String) {
}
