/*
 * Base response whose error text, when not blank, marks a failure; whitespace-only text counts as
 * no error.
 */
package ai.lorrenex.data.local

open class BaseWalletResponse constructor(var error: String = "") {
    fun hasError(): Boolean = error.isNotBlank()
}
