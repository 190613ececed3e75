/*
 * Wraps one mutable mint string.
 */
package ai.lorrenex.data.solana

class SolanaMint(var mint: String) {
}
