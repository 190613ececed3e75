/*
 * Zero-argument callback whose invocation does nothing and returns Unit.
 */
package ai.lorrenex.ui.activity.screen

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
