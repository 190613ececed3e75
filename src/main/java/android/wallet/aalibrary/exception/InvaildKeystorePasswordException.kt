/*
 * Exception with the fixed message "Password error" and no cause attached.
 */
package android.wallet.aalibrary.exception

class InvaildKeystorePasswordException : Exception("Password error") {

}
