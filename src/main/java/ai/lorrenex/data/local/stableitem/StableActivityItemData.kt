/*
 * Implements StableActivityInterface as a data record: the Activity class and extras lambda pass
 * straight through, and the icon and hint checks read the constructor values.
 */
package ai.lorrenex.data.local.stableitem

import android.app.Activity
import android.content.Intent
import androidx.annotation.DrawableRes

data class StableActivityItemData(@DrawableRes val itemIcon:Int? = null, val itemName:String, val activityClass:Class<out Activity>, val itemHint:String = "", val intentPutExtra:(Intent)->Unit = {}) : StableActivityInterface {

    override val activityClazz: Class<out Activity>
        get() = activityClass

    // The default is a no-op lambda, so this can always be invoked without a null check.
    override fun intentPutExtraClick(intent: Intent) {
        intentPutExtra.invoke(intent)
    }

    override fun itemIconIsNull(): Boolean {
        return itemIcon == null
    }

    // The hint counts as absent when empty, which is true for the default "".
    override fun itemHintIsNull(): Boolean {
        return itemHint.isEmpty()
    }

    override fun returnItemName(): String {
        return itemName
    }
}
