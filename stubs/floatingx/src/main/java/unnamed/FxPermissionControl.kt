// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import java.lang.ref.WeakReference

/** Shows and hides one installed floating window; FxSystem.getControl(tag) returns it. */
class FxPermissionControl(private val helper: FxBasisHelper) {
    /** True between show() and hide(): resumed activities then get the window. */
    var isShowRequested = false
        private set

    val component = FloatingViewManager(helper, this)

    private var pendingRequest: PermissionRequest? = null

    fun show() {
        isShowRequested = true
        if (component.getContainerView() == null) {
            component.attachToActivity()
        } else {
            component.show()
        }
    }

    fun hide() {
        isShowRequested = false
        component.hide()
    }

    /**
     * Asks for the overlay permission: when already granted, reports true at once; else opens the system settings
     * page and reports whether it was granted when the activity resumes. With isAutoShow the window is then shown
     * if granted, or if not granted but canUseAppScope allows showing it inside the app.
     */
    fun requestPermission(
        activity: Activity,
        isAutoShow: Boolean,
        canUseAppScope: Boolean,
        resultListener: (Boolean) -> Unit
    ) {
        val request = PermissionRequest(WeakReference(activity), isAutoShow, canUseAppScope, resultListener)
        if (Settings.canDrawOverlays(activity)) {
            request.finish(true)
            return
        }
        pendingRequest = request
        activity.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
        )
    }

    /** Called by FxAppLifecycleImp on each resumed activity: completes a pending request made from that activity. */
    fun onActivityResumed(activity: Activity) {
        val request = pendingRequest ?: return
        if (request.activity.get() !== activity) return
        pendingRequest = null
        request.finish(Settings.canDrawOverlays(activity))
    }

    private inner class PermissionRequest(
        val activity: WeakReference<Activity>,
        val isAutoShow: Boolean,
        val canUseAppScope: Boolean,
        val resultListener: (Boolean) -> Unit
    ) {
        fun finish(granted: Boolean) {
            if (isAutoShow && (granted || canUseAppScope)) {
                show()
            }
            resultListener(granted)
        }
    }
}
