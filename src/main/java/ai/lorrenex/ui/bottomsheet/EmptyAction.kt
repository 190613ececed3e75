/*
 * Callback that does nothing, usable wherever a () -> Unit is required.
 */
package ai.lorrenex.ui.bottomsheet

internal object EmptyAction : () -> Unit
{
    override fun invoke()
    {
    }
}
