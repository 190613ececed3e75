/*
 * Wraps the currency held in StableConfig as a selectable item: its id is the value and its alias
 * is the shown name.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.local.SaveItemNameInterface

class CurrencyItem : SaveItemNameInterface {
    override fun itemValue(): String {
        return StableConfig.getCurrency().id
    }

    override fun itemName(): String {
        return StableConfig.getCurrency().alias
    }
}
