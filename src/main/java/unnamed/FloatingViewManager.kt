/*
 * Places one floating container view into the current activity's content layout and keeps it there
 * as activities change. attachToActivity registers lifecycle callbacks, rejects activities the
 * helper does not allow, builds the container once and attaches it. show, hide, attachToLayout,
 * detachFromActivity and rebindToActivity then move or toggle that same view. They all share
 * containerView and parentRef, the weakly held parent layout, so most calls do nothing until a
 * container exists. reset undoes all of it, and the insets listener keeps helper.statusBarHeight
 * current.
 */
package unnamed

import ai.lorrenex.ui.customui.floatingx.imp.app.FxAppLifecycleImp
import ai.lorrenex.ui.customui.floatingx.view.FxDefaultContainerView
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.lang.ref.WeakReference

class FloatingViewManager(
  val helper: FxBasisHelper,
  val control: FxPermissionControl
) : FxComponent<FxBasisHelper> {
  override fun isEnabled(): Boolean {
    return super.isEnabled()
  }

  override fun getContainerView(): FxDefaultContainerView? {
    return containerView
  }

  override fun attachToActivity(): Boolean {
    registerLifecycle()
    val activity = currentActivity()
    // With no current activity this still reports success but builds no container, so show() stays
    // a no-op until a later call succeeds.
    if (activity == null) {
      return true
    }
    if (!helper.isAllowedActivity(activity)) {
      helper.logger.warn(
        "fx not show,This ${activity.javaClass.simpleName} is not in the list of allowed inserts!",
      )
      return false
    }
    // The container is built only once; a later call for another activity does not move it, which
    // is left to attachToLayout or rebindToActivity.
    if (containerView == null) {
      helper.prepareForActivity(activity)
      helper.bindActivity(activity)
      val container = FxDefaultContainerView(
        helper,
        helper.application
      )
      containerView = container
      container.initView()
      // applyInsetsListener and attachToLayout both read containerView, so they must run after it
      // is assigned above.
      applyInsetsListener()
      attachToLayout(activity)
    }
    return true
  }

  override fun show() {
    val containerViewLocal = containerView ?: return
    // A detached container is made visible and added to the resolved parent; an attached but
    // hidden one only gets its visibility restored.
    if (!ViewCompat.isAttachedToWindow(containerViewLocal)) {
      containerViewLocal.visibility = View.VISIBLE
      resolveParentGroup()?.let { it.attachView(containerViewLocal) }
    } else if (containerViewLocal.visibility != View.VISIBLE) {
      containerViewLocal.visibility = View.VISIBLE
    }
  }

  override fun hide() = removeContainer()

  override fun reset() {
    // hide runs first while parentRef still points at the parent, so removeView can find it; the
    // listener is cleared while containerView is still set.
    hide()
    clearInsetsListener()
    containerView = null
    parentRef?.clear()
    parentRef = null
    helper.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    lifecycleCallbacks = null
  }

  fun applyInsetsListener() {
    containerView?.let { container ->
      ViewCompat.setOnApplyWindowInsetsListener(container, insetsListener)
      container.requestApplyInsets()
    }
  }

  fun clearInsetsListener() {
    containerView?.let { ViewCompat.setOnApplyWindowInsetsListener(it, null) }
  }

  fun attachToLayout(activity: Activity): Boolean {
    val container = containerView ?: return false
    val contentLayout = activity.contentLayout() ?: return false
    // Returns false without moving anything when the container already sits in this layout;
    // otherwise it leaves its old parent only if attached.
    if (getParentGroup() == contentLayout) {
      return false
    } else {
      if (ViewCompat.isAttachedToWindow(container)) {
        getParentGroup()?.removeView(container)
      }
      parentRef = WeakReference(contentLayout)
      contentLayout.attachView(container)
    }
    return true
  }

  fun detachFromActivity(activity: Activity): Boolean {
    val container = containerView ?: return false
    val rootViewGroup = getParentGroup() ?: return false
    // Removes the view only when it is attached and this activity's content layout is the recorded
    // parent; parentRef is left unchanged.
    if (!ViewCompat.isAttachedToWindow(container) || activity.contentLayout() != rootViewGroup) {
      return false
    }
    rootViewGroup.removeView(container)
    return true
  }

  fun removeContainer() {
    containerView?.visibility = View.GONE
    getParentGroup()?.removeView(containerView)
    parentRef?.clear()
    parentRef = null
  }

  fun rebindToActivity(activity: Activity): Boolean {
    val contentLayout = activity.contentLayout() ?: return false
    val container = containerView
    if (container == null) {
      // Without a container, only the layout is recorded and true is returned.
      parentRef = WeakReference(contentLayout)
      return true
    }
    if (contentLayout == getParentGroup()) {
      return false
    } else {
      getParentGroup()?.removeView(container)
      contentLayout.attachView(container)
      parentRef = WeakReference(contentLayout)
    }
    return true
  }

  fun resolveParentGroup(): ViewGroup? {
    val parentGroup = getParentGroup()
    // The recorded parent is reused only if it equals the current activity's content layout;
    // otherwise parentRef is replaced, and it may wrap null.
    if (parentGroup != null && parentGroup == currentActivity()?.contentLayout()) {
      return getParentGroup()
    }
    parentRef = WeakReference(currentActivity()?.contentLayout())
    helper.logger.debug("view-----> reinitialize the fx container")
    return getParentGroup()
  }

  fun getParentGroup(): ViewGroup? {
    return parentRef?.get()
  }

  companion object {
    /** Tracks status bar height changes reported through window insets. */
    @JvmStatic
    fun handleInsets(manager: FloatingViewManager, v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
      insets.stableInsetTop.let { top ->
        if (manager.helper.statusBarHeight != top) {
          manager.helper.logger.debug("System--StatusBar---old-(${manager.helper.statusBarHeight}),new-($top))")
          manager.helper.statusBarHeight = top
        }
      }

      return insets
    }
  }

  fun registerLifecycle() {
    // The null check stops a second registration, since both init and attachToActivity call this.
    if (helper.isLifecycleEnabled() && lifecycleCallbacks == null) {
      lifecycleCallbacks = FxAppLifecycleImp(
        helper, control
      )
      helper.application
        .registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
  }

  @JvmField
  var lifecycleCallbacks: FxAppLifecycleImp? = null
  @JvmField
  var containerView: FxDefaultContainerView? = null
  @JvmField
  var parentRef: WeakReference<ViewGroup?>? = null
  @JvmField
  val insetsListener =
    OnApplyWindowInsetsListener { v, insets -> handleInsets(this, v, insets) }

  /**
   * This block must stay after the field declarations: the initializers run in order, so a later
   * lifecycleCallbacks = null would erase the registration.
   */
  init {
    registerLifecycle()
  }
}
