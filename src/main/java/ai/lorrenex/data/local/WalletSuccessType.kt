/*
 * Enum with exactly two constants, BACKUP and SKIP, in that order.
 */
package ai.lorrenex.data.local

enum class WalletSuccessType {
    BACKUP,
    SKIP,
}
