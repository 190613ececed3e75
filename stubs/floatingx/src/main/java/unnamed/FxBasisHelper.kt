// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import ai.lorrenex.ui.customui.floatingx.assist.FxDisplayMode
import ai.lorrenex.ui.customui.floatingx.assist.FxGravity
import ai.lorrenex.ui.customui.floatingx.assist.FxScopeType
import ai.lorrenex.ui.customui.floatingx.util.FxLogger
import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Configuration of one floating window, made by [builder]...build() and given to FxSystem.install. */
class FxBasisHelper private constructor(builder: Builder) {
    val application: Application = checkNotNull(builder.context) { "FxBasisHelper: setContext() was not called" }
        .applicationContext as Application
    val tag: String = builder.tag
    val scopeType: FxScopeType = builder.scopeType
    val displayMode: FxDisplayMode = builder.displayMode
    @LayoutRes
    val layoutId: Int = builder.layoutId

    /** Asked to request the overlay permission; only a system-overlay scope would need it, so APP scope never calls it. */
    val permissionAskListener: ((Activity, FxPermissionControl) -> Unit)? = builder.permissionAskListener
    val gravity: FxGravity = builder.gravity
    val offsetX: Float = builder.offsetX
    val offsetY: Float = builder.offsetY
    val enableDrag: Boolean = builder.enableDrag
    val enableLongPressDrag: Boolean = builder.enableLongPressDrag

    /** Pixels per millisecond of the move to the edge after a drag. */
    val edgeAdsorbSpeed: Float = builder.edgeAdsorbSpeed
    val enableEdgeAdsorption: Boolean = builder.enableEdgeAdsorption

    /** True: adsorb to the left or right edge; false: to the top or bottom edge. */
    val horizontalAdsorb: Boolean = builder.horizontalAdsorb
    val borderMarginTop: Float = builder.borderMarginTop
    val borderMarginLeft: Float = builder.borderMarginLeft
    val borderMarginBottom: Float = builder.borderMarginBottom
    val borderMarginRight: Float = builder.borderMarginRight
    val enableShadow: Boolean = builder.enableShadow

    /** Activities the window is never shown in. */
    val excludedActivities: Set<Class<*>> = builder.excludedActivities.toSet()
    val clickListener: View.OnClickListener? = builder.clickListener
    val activityLifecycle: FxActivityLifecycle? = builder.activityLifecycle
    val viewLifecycle: FxViewLifecycle? = builder.viewLifecycle
    val touchListener: FxTouchListener? = builder.touchListener
    val logger = FxLogger(tag)

    /** Height of the status bar of the activity the window was last prepared for; the window is not dragged under it. */
    var statusBarHeight = 0

    /** Height of the navigation bar of the activity the window was last bound to; the window is not dragged under it. */
    var navigationBarHeight = 0

    fun isAllowedActivity(activity: Activity): Boolean = activity.javaClass !in excludedActivities

    /** App scope follows the activities through Application.ActivityLifecycleCallbacks. */
    fun isLifecycleEnabled(): Boolean = scopeType == FxScopeType.APP

    fun prepareForActivity(activity: Activity) {
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return
        statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
    }

    fun bindActivity(activity: Activity) {
        val insets = ViewCompat.getRootWindowInsets(activity.window.decorView) ?: return
        navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
    }

    class Builder internal constructor() {
        internal var context: Context? = null
        internal var tag = "FX_DEFAULT_TAG"
        internal var scopeType = FxScopeType.APP
        internal var displayMode = FxDisplayMode.Normal
        internal var layoutId = 0
        internal var permissionAskListener: ((Activity, FxPermissionControl) -> Unit)? = null
        internal var gravity = FxGravity.RIGHT_OR_BOTTOM
        internal var offsetX = 0f
        internal var offsetY = 0f
        internal var enableDrag = true
        internal var enableLongPressDrag = false
        internal var edgeAdsorbSpeed = 1f
        internal var enableEdgeAdsorption = true
        internal var horizontalAdsorb = true
        internal var borderMarginTop = 0f
        internal var borderMarginLeft = 0f
        internal var borderMarginBottom = 0f
        internal var borderMarginRight = 0f
        internal var enableShadow = false
        internal val excludedActivities = mutableListOf<Class<*>>()
        internal var clickListener: View.OnClickListener? = null
        internal var activityLifecycle: FxActivityLifecycle? = null
        internal var viewLifecycle: FxViewLifecycle? = null
        internal var touchListener: FxTouchListener? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun setTag(tag: String) = apply { this.tag = tag }

        fun setScopeType(scopeType: FxScopeType) = apply { this.scopeType = scopeType }

        fun setDisplayMode(displayMode: FxDisplayMode) = apply { this.displayMode = displayMode }

        fun setLayout(@LayoutRes layoutId: Int) = apply { this.layoutId = layoutId }

        fun setPermissionAskListener(listener: (Activity, FxPermissionControl) -> Unit) =
            apply { this.permissionAskListener = listener }

        fun setGravity(gravity: FxGravity) = apply { this.gravity = gravity }

        fun setOffsetXY(x: Float, y: Float) = apply {
            offsetX = x
            offsetY = y
        }

        fun setEnableDrag(enable: Boolean) = apply { this.enableDrag = enable }

        fun setEnableLongPressDrag(enable: Boolean) = apply { this.enableLongPressDrag = enable }

        fun setEdgeAdsorbSpeed(speed: Float) = apply { this.edgeAdsorbSpeed = speed }

        fun setEnableEdgeAdsorption(enable: Boolean) = apply { this.enableEdgeAdsorption = enable }

        fun setHorizontalAdsorb(horizontal: Boolean) = apply { this.horizontalAdsorb = horizontal }

        fun setBorderMargin(top: Float, left: Float, bottom: Float, right: Float) = apply {
            borderMarginTop = top
            borderMarginLeft = left
            borderMarginBottom = bottom
            borderMarginRight = right
        }

        fun setEnableShadow(enable: Boolean) = apply { this.enableShadow = enable }

        /** Excludes the given activity class: the window is not shown in it. */
        fun setActivityClass(activityClass: Class<out Activity>) = apply { excludedActivities.add(activityClass) }

        fun setOnClickListener(listener: View.OnClickListener) = apply { this.clickListener = listener }

        fun setActivityLifecycleListener(listener: FxActivityLifecycle) = apply { this.activityLifecycle = listener }

        fun setViewLifecycleListener(listener: FxViewLifecycle) = apply { this.viewLifecycle = listener }

        fun setTouchListener(listener: FxTouchListener) = apply { this.touchListener = listener }

        fun build(): FxBasisHelper = FxBasisHelper(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
