/*
 * Wraps a lazily supplied LanguageLocale as a selectable item, reading its id as the value and its
 * displayName as the name.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.config.LanguageLocale
import ai.lorrenex.data.local.SaveItemNameInterface

class LocaleItem(private val languageLocale: Lazy<LanguageLocale>) : SaveItemNameInterface {
    override fun itemValue(): String {
        return languageLocale.value.id
    }

    override fun itemName(): String {
        return languageLocale.value.displayName
    }
}
