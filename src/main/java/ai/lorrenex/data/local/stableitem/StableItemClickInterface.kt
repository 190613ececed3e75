/*
 * Extends a stable item with a click handler that receives an item.
 */
package ai.lorrenex.data.local.stableitem

interface StableItemClickInterface: StableItemInterface {
    fun itemClick(stableItemData: StableItemInterface)
}
