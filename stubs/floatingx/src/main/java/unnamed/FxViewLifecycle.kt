// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import ai.lorrenex.ui.customui.floatingx.view.FxViewHolder
import android.view.View

/** Lifecycle of the floating window's view. */
interface FxViewLifecycle {
    /** The container was attached to a window (an activity's decor view). */
    fun onFloatingWindowInit() {}

    /** The container was detached from its window. */
    fun onFloatingWindowDestroy() {}

    /** The container's window visibility changed; state is View.VISIBLE, INVISIBLE or GONE. */
    fun onFloatingStateChanged(state: Int) {}

    /** The inflated content is ready, wrapped in a holder. */
    fun onFloatingViewHolderReady(holder: FxViewHolder) {}

    /** The content was inflated from the configured layout. */
    fun onFloatingViewCreated(floatingView: View) {}
}
