/*
 * A no-argument callback that does nothing when it is invoked.
 */
package ai.lorrenex.ui.viewmodel

internal object NoOpChainCallback : () -> Unit {
    override fun invoke() = Unit
}
