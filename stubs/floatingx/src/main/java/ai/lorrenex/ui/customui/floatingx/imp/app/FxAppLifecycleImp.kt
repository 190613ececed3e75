// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package ai.lorrenex.ui.customui.floatingx.imp.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import unnamed.FxBasisHelper
import unnamed.FxPermissionControl

/**
 * Follows the app's activities for one app-scoped floating window: each resumed activity that is not excluded gets
 * the window while it is shown, and the configured FxActivityLifecycle hears the events of those activities.
 */
class FxAppLifecycleImp(
    private val helper: FxBasisHelper,
    private val control: FxPermissionControl
) : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (helper.isAllowedActivity(activity)) {
            helper.activityLifecycle?.onActivityCreated(activity, savedInstanceState)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (helper.isAllowedActivity(activity)) {
            helper.activityLifecycle?.onActivityStarted(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        topActivity = WeakReference(activity)
        control.onActivityResumed(activity)
        if (!helper.isAllowedActivity(activity)) {
            return
        }
        helper.activityLifecycle?.onActivityResumed(activity)
        if (!control.isShowRequested) {
            return
        }
        val component = control.component
        if (component.getContainerView() == null) {
            component.attachToActivity()
        } else {
            component.attachToLayout(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (helper.isAllowedActivity(activity)) {
            helper.activityLifecycle?.onActivityPaused(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (helper.isAllowedActivity(activity)) {
            helper.activityLifecycle?.onActivityStopped(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (helper.isAllowedActivity(activity)) {
            helper.activityLifecycle?.onActivitySaveInstanceState(activity, outState)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (helper.isAllowedActivity(activity)) {
            helper.activityLifecycle?.onActivityDestroyed(activity)
        }
        control.component.detachFromActivity(activity)
        if (topActivity?.get() === activity) {
            topActivity = null
        }
    }

    companion object {
        /** The activity resumed last, shared by all installed windows (unnamed.currentActivity reads it). */
        @JvmStatic
        var topActivity: WeakReference<Activity>? = null
            internal set
    }
}
