/*
 * Exception with the fixed message "decrypt error" and no cause attached.
 */
package android.wallet.aalibrary.exception

class DecryptException : Exception("decrypt error") {
}
