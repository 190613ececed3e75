/*
 * Exception whose caller-supplied message overrides the base property, so it is non-null.
 */
package android.wallet.aalibrary.exception

class AAAcountNonceException(override val message: String) : Exception(message) {

}
