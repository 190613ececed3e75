/*
 * Exception with the fixed message "Invaild keystore" and no cause attached.
 */
package android.wallet.aalibrary.exception

class InvaildKeystoreException : Exception("Invaild keystore") {

}
