/*
 * Makes itemValue return the string resource id from itemNameId, as an Int.
 */
package ai.lorrenex.data.local

import androidx.annotation.StringRes

interface SaveItemIdInterface : SaveItemInterface {
    @StringRes
    fun itemNameId(): Int

    override fun itemValue(): Any = itemNameId()
}
