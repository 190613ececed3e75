// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import ai.lorrenex.ui.customui.floatingx.imp.app.FxAppLifecycleImp
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** The activity resumed last (cleared when it is destroyed), as followed by FxAppLifecycleImp. */
fun currentActivity(): Activity? = FxAppLifecycleImp.topActivity?.get()

/** The decor view of the activity's window, where app-scoped floating windows are attached. */
fun Activity.contentLayout(): FrameLayout? = window?.decorView as? FrameLayout

/** Adds view at the end of this group, taking it out of a previous parent first. */
fun ViewGroup.attachView(view: View) {
    (view.parent as? ViewGroup)?.removeView(view)
    addView(view)
}
