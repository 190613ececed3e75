/*
 * Base screen activity that gets a typed view model, applies the stored language to its context
 * and draws its screen with Compose. onCreate fetches the view model, calls onViewModelReady, then
 * sets content: the themed body from InitView, the shared loading, announcement and version
 * dialogs, and finally the top sheet and toast. After content is set it calls onActivityReady. The
 * activity is registered with EventBus from onStart until onDestroy, and a flag records whether it
 * is between onResume and onPause.
 */
package ai.lorrenex.base

import ai.selbenex.utils.LanguageUtil
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.ui.customui.dialog.AnnouncementDialog
import ai.lorrenex.ui.customui.dialog.CheckAppVersionDialog
import ai.lorrenex.ui.customui.dialog.LoadingDialog
import ai.lorrenex.ui.customui.sweettoast.TopToast
import ai.lorrenex.ui.customui.topsheet.TopMessage
import ai.lorrenex.ui.theme.LorreNexTheme
import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.DensityFactory
import unnamed.LanguageStore

/**
 * vmClass is the key passed to ViewModelProvider.get, so each activity gets one view model of that
 * class scoped to itself.
 */
abstract class BaseActivity<VM : BaseViewModel>(
    private val vmClass: Class<VM>
) : FragmentActivity() {

    /**
     * Set in onCreate before any hook or content runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    private var resumed: Boolean = false

    /**
     * The JVM getter is renamed so that it does not clash with the Activity method isResumed().
     */
    @get:JvmName("isActivityResumed")
    val isResumed: Boolean
        get() = resumed

    /**
     * Runs before onCreate, so every resource lookup in this activity already uses the stored
     * language.
     */
    override fun attachBaseContext(base: Context) {
        val lang = LanguageStore.getLanguage()
        super.attachBaseContext(LanguageUtil.attachBaseContext(base, lang))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventDefaultData(data: String) {
    }

    /**
     * The defaults come from the open hooks below, so subclasses change theming by overriding
     * those hooks rather than this function.
     */
    @Composable
    open fun DefaultTheme(
        dynamicColor: Boolean = useDynamicColor(),
        setStateBarColor: Boolean = useStatusBarColor(),
        barTransparent: Boolean = isBarTransparent(),
        content: @Composable () -> Unit
    ) {
        val currentThemeState = StableConfig.getAppThemeState().value
        LorreNexTheme(
            themeState = currentThemeState,
            dynamicColor = dynamicColor,
            setStateBarColor = setStateBarColor,
            barTransparent = barTransparent,
            content = { content() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = createViewModel()
        setupSystemBars()
        onViewModelReady()

        // Only InitView gets the density from DensityFactory; the dialogs, top sheet and toast
        // keep the surrounding density.
        setContent {
            DefaultTheme {
                CompositionLocalProvider(
                    LocalViewModelStoreOwner provides this@BaseActivity,
                    LocalDensity provides DensityFactory.create(),
                ) {
                    InitView(mViewModel)
                }

                LoadingDialog.LoadingDialog()
                // Dismissing an announcement marks its id as read through the stable manager.
                AnnouncementDialog.AnnouncementDialogContent(onDismiss = {
                    getStableManager().markRead(it.info.id)
                })

                CheckAppVersionDialog.CheckAppVersionDialogContent()
            }
            // These two are drawn outside DefaultTheme, so they do not receive LorreNexTheme.
            TopMessage.drawTopSheet()
            TopToast.topSheet()
        }
        onActivityReady()
    }

    /**
     * Registration lasts from onStart until here, so MAIN-mode events still reach a stopped
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this@BaseActivity)) {
            EventBus.getDefault().unregister(this@BaseActivity)
        }
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again after every stop, and registering twice would throw, hence the check.
        if (!EventBus.getDefault().isRegistered(this@BaseActivity)) {
            EventBus.getDefault().register(this@BaseActivity)
        }
    }

    fun setupSystemBars() {
    }

    open fun onViewModelReady() {}

    /**
     * Delegates to initView, so a subclass can override either name; BaseTopBarActivity replaces
     * this with its top-bar layout.
     */
    @Composable
    open fun InitView(mViewModel: VM) = initView(mViewModel)

    /** The screen's content, for subclasses that name it initView. */
    @Composable
    open fun initView(mViewModel: VM) {}

    open fun onActivityReady() = initData()

    /** Runs once the content is set, for subclasses that name it initData. */
    open fun initData() {}

    val viewModel: VM
        get() = mViewModel

    open fun useStatusBarColor(): Boolean = true

    open fun useDynamicColor(): Boolean = false

    open fun isBarTransparent(): Boolean = false

    /**
     * ViewModelProvider returns the same instance across configuration changes for the same class.
     */
    fun createViewModel(): VM {
        return ViewModelProvider(this).get(vmClass)
    }
}
