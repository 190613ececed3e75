/*
 * Error handler that ignores the Throwable and only runs the stored callback.
 */
package ai.lorrenex.ui.viewmodel

internal class EntInfoError(
    private val callback: () -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) = callback()
}
