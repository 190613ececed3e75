// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.util

import android.util.Log

/** Log output of one floating window, under the tag "FX-<window tag>". */
class FxLogger(windowTag: String) {
    private val tag = "FX-$windowTag"

    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun warn(message: String) {
        Log.w(tag, message)
    }
}
