// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import android.view.MotionEvent

/** Touches on the floating window: down, each drag step (dx, dy in pixels), the end of the gesture, and a click. */
abstract class FxTouchListener {
    open fun onFloatingClick() {}

    open fun onTouchDown(event: MotionEvent) {}

    open fun onTouchMove(event: MotionEvent, dx: Float, dy: Float) {}

    open fun up() {}
}
