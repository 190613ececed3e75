/*
 * Describes a clickable item whose row content is a composable lambda run in a RowScope, and whose
 * clicks are forwarded to clickAction.
 */
package ai.lorrenex.data.local.stableitem

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class StableCustomItemData(@DrawableRes val itemIcon:Int? = null, val itemName:String, val customContent: @Composable RowScope.() ->Unit = {},val clickAction:(StableItemInterface)->Unit = {}) :
    StableItemClickInterface {
    override fun itemIconIsNull(): Boolean {
        return itemIcon == null
    }

    // Always reports no hint, since this item type holds none.
    override fun itemHintIsNull(): Boolean {
        return true
    }

    override fun returnItemName(): String {
        return itemName
    }

    // The item passed in is forwarded, not this, so the callback receives whatever the caller
    // supplies.
    override fun itemClick(stableItemData: StableItemInterface) {
        clickAction.invoke(stableItemData)
    }
}
