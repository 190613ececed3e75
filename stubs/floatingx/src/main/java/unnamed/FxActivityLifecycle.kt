// Stand-in for the FloatingX floating-window library, which isn't served: only the members the app calls.
package unnamed

import android.app.Activity
import android.os.Bundle

/** Activity lifecycle events of the activities a floating window may be shown in. */
interface FxActivityLifecycle {
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    fun onActivityStarted(activity: Activity) {}

    fun onActivityResumed(activity: Activity) {}

    fun onActivityPaused(activity: Activity) {}

    fun onActivityStopped(activity: Activity) {}

    fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {}

    fun onActivityDestroyed(activity: Activity) {}
}
