/*
 * Same entry shape as StableItemData, but the icon is a string with an optional drawable resource
 * id beside it; clicks go to clickAction.
 */
package ai.lorrenex.data.local.stableitem

import androidx.annotation.DrawableRes
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class StableItemNetData(
    val itemIcon: String? = "",
    @DrawableRes
    val defaultIcon: Int?,
    val itemName: String,
    val itemHint: String = "",
    val clickAction: (data: StableItemInterface) -> Unit = {}
) : StableItemClickInterface {
    override fun itemClick(stableItemData: StableItemInterface) {
        clickAction.invoke(stableItemData)
    }

    // The default hint is empty, so an unset hint reports true.
    override fun itemHintIsNull(): Boolean = itemHint.isEmpty()

    //图标为网络地址而非Painter，始终视为空
    override fun itemIconIsNull(): Boolean = true
    override fun returnItemName(): String {
        return itemName
    }
}
