/*
 * Holds a list entry whose icon is an optional Painter; itemClick passes the given item to the
 * clickAction lambda, and the emptiness checks read itemHint and itemIcon directly.
 */
package ai.lorrenex.data.local.stableitem

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.painter.Painter

@StabilityInferred(parameters = 0)
data class StableItemData(
    val itemIcon: Painter? = null,
    val itemName: String,
    val itemHint: String = "",
    val clickAction: (data: StableItemInterface) -> Unit = {}
) : StableItemClickInterface {
    override fun itemClick(stableItemData: StableItemInterface) {
        clickAction.invoke(stableItemData)
    }

    // The default hint is empty, so an unset hint reports true.
    override fun itemHintIsNull(): Boolean = itemHint.isEmpty()
    override fun itemIconIsNull(): Boolean = itemIcon == null
    override fun returnItemName(): String {
        return itemName
    }
}
