/*
 * Writes the Boolean it receives into the shared useTouchId state, which fits a switch's on-change
 * callback.
 */
package ai.lorrenex.ui.activity

import androidx.compose.runtime.MutableState

internal class UseTouchIdSwitch(
    private val useTouchId: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        useTouchId.value = value
    }
}
