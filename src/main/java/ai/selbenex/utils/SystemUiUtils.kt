/*
 * Reads system bar heights in pixels for an activity. From API 30, both getters use the decor
 * view's root window insets. Below that, they read the framework dimension resources and return 0
 * if the resource is missing.
 */
package ai.selbenex.utils

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.WindowInsets

object SystemUiUtils {

    /**
     * 获取状态栏高度
     */
    fun getStateBarHeight(activity: Activity): Int {
        val window = activity.window
        // From API 30 the live status-bar inset is used when the view is attached; otherwise the
        // framework dimension is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val top = window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.statusBars())?.top
            if (top != null) return top
        }
        val resourceId =
            Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) Resources.getSystem().getDimensionPixelSize(resourceId) else 0
    }

    /**
     * Returns whether the device has a permanent menu key or a back key.
     *
     * @param activity The activity.
     */
    private fun isShowNavigationBar(activity: Activity): Boolean {
        val decorView = activity.window.findViewById<View>(Window.ID_ANDROID_CONTENT)
        val hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        // True when the device reports either a permanent menu key or a hardware back key.
        return hasMenuKey || hasBackKey
    }

    /**
     * 获取系统导航栏的高度
     */
    fun getNavigationBarHeight(activity: Activity): Int {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowInsets = activity.window.decorView.rootWindowInsets
            val systemBar= windowInsets?.getInsets(WindowInsets.Type.navigationBars())
            // Unlike the status-bar getter, this has no resource fallback: on API 30 and above,
            // null insets (view not attached) yield 0.
            return systemBar?.bottom ?: 0
        }
        val resourceId =
            Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            Resources.getSystem().getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

}
