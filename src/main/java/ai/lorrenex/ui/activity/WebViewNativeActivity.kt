/*
 * Declares an empty FragmentActivity whose two-argument onCreate only forwards to the superclass
 * and sets no content.
 */
package ai.lorrenex.ui.activity

import android.os.Bundle
import android.os.PersistableBundle
import androidx.fragment.app.FragmentActivity

class WebViewNativeActivity: FragmentActivity() {
    override fun onCreate(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?,
    ) {
        super.onCreate(savedInstanceState, persistentState)
    }
}
