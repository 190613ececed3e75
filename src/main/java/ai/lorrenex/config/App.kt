/*
 * Sets up the process when it starts and shares the Application with code that has no context of
 * its own. attachBaseContext runs first: it initializes MMKV and wraps the base context in the
 * stored language. onCreate then publishes the instance through the companion's appContext,
 * initializes the utilities and database, and installs an app-wide floating window. A tap on that
 * window reopens the page held in WebViewModel.floatingWebState. The class is also a
 * ViewModelStoreOwner, so view models made through createViewModelProvider live in a store tied to
 * the Application rather than to one activity.
 */
package ai.lorrenex.config

import ai.selbenex.utils.AppUtil
import ai.selbenex.utils.LanguageUtil
import ai.lorrenex.R
import ai.lorrenex.repository.database.AppDatabase
import ai.lorrenex.ui.activity.SplashActivity
import ai.lorrenex.ui.viewmodel.WebViewModel
import ai.lorrenex.ui.activity.WebViewActivity
import ai.lorrenex.ui.customui.floatingx.assist.FxDisplayMode
import ai.lorrenex.ui.customui.floatingx.assist.FxGravity
import ai.lorrenex.ui.customui.floatingx.assist.FxScopeType
import ai.lorrenex.ui.customui.floatingx.view.FxViewHolder
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.multidex.MultiDex
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.tencent.mmkv.MMKV
import unnamed.FxActivityLifecycle
import unnamed.FxBasisHelper
import unnamed.FxSystem
import unnamed.FxTouchListener
import unnamed.FxViewLifecycle
import unnamed.LanguageConfig

class App : Application(), ViewModelStoreOwner {

    companion object {
        /**
         * Set only in onCreate; reading it, or any of the aliases below, before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Application

        // The names that callers use for appContext.
        @get:JvmName("contextAlias")
        val context: Application
            get() = appContext
        val instance: Application
            get() = appContext

        fun getContext(): Application = appContext

        /**
         * Initialize the Web floating window configuration
         */
        fun initWebFloatingWindow() {
            // Reads appContext, so this must only be called after onCreate has assigned it.
            val application = appContext
            // Every setting is collected on the builder, and nothing takes effect until the built
            // result is handed to FxSystem.install.
            val builder = FxBasisHelper.builder()
                .setContext(application) // Set context content
                .setScopeType(FxScopeType.APP) // Global effective
                .setDisplayMode(FxDisplayMode.Normal)
                .setLayout(R.layout.item_web_floating_layout) // Floating window content view
                .setPermissionAskListener { activity, controller ->
                    AlertDialog.Builder(activity)
                        .setTitle(appContext.getString(R.string.title_hint)) // Set title.
                        .setMessage(appContext.getString(R.string.need_floating_permissions)) // Set content
                        .setPositiveButton(appContext.getString(R.string.to_open)) { dialog: DialogInterface, which: Int ->
                            Toast.makeText(
                                activity.applicationContext,
                                appContext.getString(R.string.go_and_apply_for_permission),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            // The callback receives whether permission was granted and shows a
                            // success or failure toast to match.
                            controller.requestPermission(activity, true, true) { granted ->
                                Toast.makeText(
                                    activity.applicationContext,
                                    if (granted) appContext.getString(R.string.apply_successful) else appContext.getString(
                                        R.string.apply_failed
                                    ),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        .setNegativeButton(appContext.getString(R.string.cancel)) { dialog: DialogInterface?, which: Int -> }
                        .show()
                }
                .setGravity(FxGravity.RIGHT_OR_BOTTOM) // Initialization position
                .setOffsetXY(
                    0f,
                    (-600).toFloat()
                ) // Initial position offset
                .setEnableDrag(true) // Allow dragging
                .setEdgeAdsorbSpeed(3f) // Adsorption speed
                .setEnableEdgeAdsorption(true) // Enable automatic adsorption
                .setHorizontalAdsorb(true) // Horizontal adsorption
                .setBorderMargin(
                    0f,
                    0f,
                    0f,
                    0f
                ) // Margins of the display area
                .setEnableShadow(true) // Enable shadows
                .setActivityClass(SplashActivity::class.java)
                .setOnClickListener { // Click window to perform operation
                    // Passes the tapped floating view on, so its context is used to reopen the
                    // page.
                    handleClick(it)
                }
                .setActivityLifecycleListener(ActivityLifecycleCallbacks()) // Activity lifecycle
                .setViewLifecycleListener(FloatingWindowCallbacks()) // Window lifecycle
                .setTouchListener(FloatingTouchListener()) // Window touch and drag monitoring
                .setEnableLongPressDrag(false) // Close long press and drag
                .setTag("FLOATING_WINDOW_WEB") // Window identifier
                .build()
            FxSystem.install(builder) // Install the floating window configuration
        }


        /** A tap on the floating bubble reopens the page minimized into it. */
        fun handleClick(view: View) {
            // Relies on WebViewModel.floatingWebState, which is kept outside this class, for which
            // page to restore.
            WebViewActivity.restoreWeb(view.context, WebViewModel.floatingWebState)
        }

        /**
         * Each override only calls super, so activity events behave exactly as the
         * FxActivityLifecycle defaults do.
         */
        class ActivityLifecycleCallbacks : FxActivityLifecycle {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?
            ) {
                super.onActivityCreated(activity, savedInstanceState)
            }

            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {
                super.onActivitySaveInstanceState(activity, bundle)
            }

            override fun onActivityResumed(activity: Activity) {
                super.onActivityResumed(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                super.onActivityPaused(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                super.onActivityStopped(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
            }
        }

        /**
         * Init, destroy and view-created are no-ops, while state changes and holder readiness fall
         * through to the FxViewLifecycle defaults.
         */
        class FloatingWindowCallbacks : FxViewLifecycle {
            override fun onFloatingWindowInit() {
            }

            override fun onFloatingWindowDestroy() {}
            override fun onFloatingStateChanged(state: Int) {
                super.onFloatingStateChanged(state)
            }

            override fun onFloatingViewHolderReady(holder: FxViewHolder) {
                super.onFloatingViewHolderReady(holder)
            }

            override fun onFloatingViewCreated(floatingView: View) {}
        }

        /**
         * Every touch callback is overridden with a no-op, replacing the base class behaviour for
         * clicks, presses, moves and release.
         */
        class FloatingTouchListener() : FxTouchListener() {
            override fun onFloatingClick() {}
            override fun onTouchDown(event: MotionEvent) = Unit
            override fun onTouchMove(
                event: MotionEvent,
                dx: Float,
                dy: Float
            ) = Unit

            override fun up() = Unit
        }
    }

    private var viewModelFactory: ViewModelProvider.Factory? = null
    /**
     * Builds the AndroidViewModelFactory on the first call and returns the cached one afterwards,
     * so the !! below cannot fail once the branch has run.
     */
    fun getViewModelFactory(): ViewModelProvider.Factory {
        if (viewModelFactory == null) {
            viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this)
        }
        return viewModelFactory!!
    }

    /**
     * This store lives as long as the Application, so view models kept in it outlive any single
     * activity.
     */
    override val viewModelStore: ViewModelStore = ViewModelStore()
    /**
     * Runs before onCreate. MMKV is initialized here, ahead of the language lookup, and the
     * context passed up is the one LanguageUtil returns for that language.
     */
    override fun attachBaseContext(base: Context) {
        MMKV.initialize(base)
        val defaultLanguage = LanguageConfig.getLanguage()
        val context = LanguageUtil.attachBaseContext(base, defaultLanguage)
        super.attachBaseContext(context)
    }



    /**
     * Ties the application-wide store to the cached factory, so the same view model class resolves
     * to one shared instance across callers.
     */
    fun createViewModelProvider(): ViewModelProvider {
        return ViewModelProvider(this, getViewModelFactory())
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned immediately after super.onCreate so that the initializers below, and the
        // floating window setup, can read appContext.
        appContext = this
        MultiDex.install(this)
        AppUtil.init(this)
        AppDatabase.init(this)
        MMKV.initialize(this)
        // Must stay after the appContext assignment, because the floating window setup reads it.
        initWebFloatingWindow()

    }
}
