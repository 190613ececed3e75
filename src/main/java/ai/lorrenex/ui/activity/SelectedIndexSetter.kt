/*
 * A click action that writes its own fixed index into a shared mutable int holder.
 */
package ai.lorrenex.ui.activity

import kotlin.jvm.internal.Ref

internal class SelectedIndexSetter(
    private val selectedIndex: Ref.IntRef,
    private val index: Int,
) : Function0<Unit> {

    override fun invoke() {
        selectedIndex.element = this.index
    }
}
