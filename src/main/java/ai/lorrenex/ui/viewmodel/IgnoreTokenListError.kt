/*
 * An error handler that discards any Throwable it is given.
 */
package ai.lorrenex.ui.viewmodel

internal object IgnoreTokenListError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = Unit
}
