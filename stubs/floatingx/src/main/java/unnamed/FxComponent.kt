// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import ai.lorrenex.ui.customui.floatingx.view.FxDefaultContainerView

/** Places the container of one floating window, configured by F, into the app's activities. */
interface FxComponent<F : FxBasisHelper> {
    /** True once the container has been created. */
    fun isEnabled(): Boolean = getContainerView() != null

    fun getContainerView(): FxDefaultContainerView?

    /** Creates the container if needed and attaches it to the current activity. */
    fun attachToActivity(): Boolean

    fun show()

    fun hide()

    /** Removes the container and stops following the activities. */
    fun reset()
}
