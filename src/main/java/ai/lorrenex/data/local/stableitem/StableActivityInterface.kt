/*
 * Adds to a stable item a target Activity class and an Intent-extras hook.
 */
package ai.lorrenex.data.local.stableitem

import android.app.Activity
import android.content.Intent

interface StableActivityInterface: StableItemInterface {
    val activityClazz: Class<out Activity>

    fun intentPutExtraClick(intent: Intent)
}
