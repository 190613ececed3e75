/*
 * Flips the shared useTouchId state on each call, so two calls in a row restore the starting
 * value.
 */
package ai.lorrenex.ui.activity

import androidx.compose.runtime.MutableState

internal class UseTouchIdToggle(
    private val useTouchId: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        useTouchId.value = !useTouchId.value
    }
}
