// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.assist

import android.view.Gravity

/** Initial position of the window in its parent, as a FrameLayout gravity. */
enum class FxGravity(val value: Int) {
    RIGHT_OR_BOTTOM(Gravity.END or Gravity.BOTTOM)
}
