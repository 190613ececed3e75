/*
 * Builds the app's main screen in Compose and the activity that hosts it: a NavHost over four
 * routes (Wallet, Rewards, Cards, Settings) sits above a bottom bar whose tabs come from the view
 * model's token list. MainView owns the NavController, reads the current route from its back stack
 * and passes it to the bar, so the tab whose route matches is highlighted; tapping a tab goes
 * through StableNavigationActions.navigateTo. One MainViewModel is shared by every screen, the bar
 * and the activity. MainActivity starts the view model's loads once it is ready, sends back
 * presses to the view model and reacts to EventBus keys. It also turns a granted permission
 * request 5501 into a scan whose result, under request code 101, is read as a company invitation.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.base.AppViewModel
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.R
import ai.lorrenex.config.App
import ai.lorrenex.data.bean.CorporateTypeRes
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.activity.screen.CardScreen
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.OnBackPressedCallback
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import unnamed.ToastUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ai.lorrenex.ui.activity.screen.rewardScreen
import ai.lorrenex.ui.activity.screen.SettingsScreen
import ai.lorrenex.ui.activity.screen.WalletScreen
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.dialog.HintTextDialog
import ai.lorrenex.ui.navigation.StableNavigationActions
import ai.lorrenex.ui.navigation.StableTopLevelDestination
import ai.lorrenex.config.StableConfig
import ai.lorrenex.ui.viewmodel.MainViewModel
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Surface
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import unnamed.bottomBarHeight

/**
 * Draws a thin divider above the bar, then one item per destination in the view model's token
 * list, in list order. An item is selected only when its route equals selectedDestination exactly.
 */
@Composable
fun MainBottomNavigationBar(
    navigationActions: (StableTopLevelDestination) -> Unit,
    selectedDestination: String,
    mViewModel: MainViewModel,
) {
    Column {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outline,
        )
        BottomNavigation(
            modifier = Modifier.fillMaxWidth().height(bottomBarHeight()).background(MaterialTheme.colorScheme.background),
            backgroundColor = MaterialTheme.colorScheme.background,
        ) {
            // Reads the list's current value, so the bar recomposes when the view model replaces
            // it.
            val uiTokenList = mViewModel.getUiTokenList().value
            uiTokenList.forEach { replyDestination -> // StableTopLevelDestination
                val selected = selectedDestination == replyDestination.route
                BottomNavigationItem(
                    icon = {
                        ConstraintLayout {
                            // The icon gets a ConstraintLayout reference so the notice dot below
                            // can be pinned to its top and end edges.
                            val iconImage = createRef()
                            Icon(
                                imageVector = ImageVector.vectorResource(replyDestination.iconResId),
                                contentDescription = stringResource(replyDestination.textResId),
                                modifier = Modifier.size(28.dp).constrainAs(iconImage) {
                                    top.linkTo(parent.top)
                                    bottom.linkTo(parent.bottom)
                                    start.linkTo(parent.start)
                                    end.linkTo(parent.end)
                                }, // 将ImageVector转换为Icon
                                tint = if (selectedDestination == replyDestination.route) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onTertiary,
                            )
                            // Red dot on the Settings tab while approval notices are pending
                            if (replyDestination.route == "Settings" && mViewModel.getApprovalNotices().value) {
                                val iconSpot = createRef()
                                // An empty Text is drawn as the dot. A 5dp corner radius on a 10dp
                                // box makes a full circle, and linking top-to-top and end-to-end
                                // puts it on the icon's upper corner.
                                Text(
                                    text = "",
                                    modifier = Modifier.constrainAs(iconSpot) {
                                        top.linkTo(iconImage.top)
                                        end.linkTo(iconImage.end)
                                    }.background(Color.Red, RoundedCornerShape(5.dp)).size(10.dp),
                                    fontSize = 12.sp,
                                )
                            }
                        }
                    },
                    label = {
                        StableText(
                            text = stringResource(replyDestination.textResId),
                            color = if (selectedDestination == replyDestination.route) MaterialTheme.colorScheme.tertiary else MaterialTheme.colorScheme.onTertiary,
                            fontSize = 12.sp,
                        )
                    },
                    selected = selected,
                    onClick = { navigationActions(replyDestination) },
                    selectedContentColor = Color.White, // 选中时图标或文本的颜色
                    unselectedContentColor = Color.White, // 未选中时图标或文本的颜色
                )
            }
        }
    }
}

/**
 * Each route string here must equal the route of a destination in the token list, or that tab can
 * never be shown as selected; the red dot also relies on the literal "Settings".
 */
@Composable
fun MainNavHost(
    modifier: Modifier,
    navController: NavHostController,
    mViewModel: MainViewModel,
) {
    // A 10 ms fade with no delay, so switching tabs looks almost instant.
    val inAnimation: EnterTransition = fadeIn(tween(10, 0, FastOutSlowInEasing))
    val outAnimation: ExitTransition = fadeOut(tween(10, 0, FastOutSlowInEasing))
    // "Wallet" is the start route, and it is also the fallback MainView uses before the back stack
    // has an entry.
    NavHost(
        navController = navController,
        startDestination = "Wallet",
        modifier = modifier,
    ) {
        composable(
            "Wallet",
            enterTransition = { inAnimation },
            exitTransition = { outAnimation },
        ) {
            WalletScreen(mViewModel = mViewModel)
        }
        composable(
            "Rewards",
            enterTransition = { inAnimation },
            exitTransition = { outAnimation },
        ) {
            rewardScreen(mViewModel = mViewModel)
        }
        composable(
            "Cards",
            enterTransition = { inAnimation },
            exitTransition = { outAnimation },
        ) {
            CardScreen(mViewModel = mViewModel)
        }
        composable(
            "Settings",
            enterTransition = { inAnimation },
            exitTransition = { outAnimation },
        ) {
            SettingsScreen(viewModel = mViewModel)
        }
    }
}

@Composable
fun MainView(mViewModel: MainViewModel) {
    // The controller survives recomposition because of rememberNavController.
    val navController = rememberNavController()
    // With the controller's own back handling off, a system back press does not pop between tabs;
    // it reaches the activity's dispatcher callback, which passes it to handleBackPress.
    navController.enableOnBackPressed(false)

    // Keyed on navController, so the actions object is rebuilt only if the controller changes.
    val navigationActions = remember(navController) {
        StableNavigationActions(navController)
    }
    val backStackEntry by navController.currentBackStackEntryAsState()
    // On the first frame the back stack may have no entry; falling back to "Wallet" keeps the bar
    // in step with the start destination.
    val currentRoute = backStackEntry?.destination?.route ?: "Wallet"

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        // weight(1F) gives the screens all the height the bottom bar leaves over.
        Surface(
            modifier = Modifier.weight(1F),
        ) {
            MainNavHost(
                navController = navController,
                mViewModel = mViewModel,
                modifier = Modifier.weight(1f),
            )
        }
        MainBottomNavigationBar(
            selectedDestination = currentRoute,
            navigationActions = navigationActions::navigateTo,
            mViewModel = mViewModel,
        )
    }
}

/**
 * The main shell: the four tabs of [MainView]. A wallet is stored when this opens.
 */
class MainActivity : BaseActivity<MainViewModel>(MainViewModel::class.java) {

    /**
     * The order is: app-wide version and announcement checks, the view model's data, then the
     * chain list and notices. A deep link passed as "SCHEME_LINK" is opened in WebViewActivity
     * after these loads start, and the back callback is added last.
     */
    override fun onActivityReady() {
        // The AppViewModel comes from the application's provider, not the activity's, so it is
        // shared beyond this screen.
        val appViewModel = (application as App).createViewModelProvider().get(AppViewModel::class.java)
        appViewModel.checkAppVersion()
        appViewModel.getAnnouncement()
        mViewModel.initData()
        // The Wallet tab's chain list and tokens; the chain comes from the start (SplashActivity or a created wallet)
        if (StableConfig.currentChain != null) mViewModel.getChainList(this, false)
        mViewModel.loadNotice()
        // A company wallet's team (its signers) as the server now has it
        if (StableConfig.keystore.isCorporateWallet()) mViewModel.loadEntInfo(false) {}
        intent.getStringExtra("SCHEME_LINK")?.let { WebViewActivity.start(this, it) }
        // The callback is enabled from the start and bound to this activity's lifecycle, so it is
        // removed when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = mViewModel.handleBackPress(this@MainActivity)
        })
    }

    /** The Settings scan icon's result: a company invitation QR, read as [CorporateTypeRes]. */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled scan, is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // Malformed JSON throws and becomes null here; a missing extra also gives null, since
            // Gson returns null for null input. Either way the user gets the invalid-QR toast.
            val corporateType = runCatching {
                Gson().fromJson(data?.getStringExtra("INTENT_SCAN"), CorporateTypeRes::class.java)
            }.getOrNull()
            if (corporateType != null) mViewModel.handleCorporateType(this, corporateType)
            else ToastUtil.showToast(getString(R.string.invalid_qr_code))
        }
    }

    /**
     * Only the first grant result is checked; an empty result array, as after a cancelled prompt,
     * opens nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Open the scanner; its result comes back with request code 101
        if (requestCode == 5501 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ActivityUtils.startActivityForResult(this, ScanActivity::class.java, 101)
        }
    }

    /**
     * Runs on the main thread, so the handlers can write view-model state that Compose reads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        // Keys not listed here are ignored.
        when (eventData.key) {
            "WALLET_CREATE_SUCCESS", "CREATE_CORPORATE_WALLET_SUCCESS" -> mViewModel.initData()
            // The backup screens post this before they store the backed-up key, so the banner is hidden here
            "BACKUP_SUCCESS" -> mViewModel.getWalletKeyMatched().value = true
            "MESSAGE_PROCESSED" -> mViewModel.loadNotice()
            "BLOCK_CHAIN_OPEN" -> mViewModel.initShowChainList {} // a chain enabled or disabled in Settings
        }
    }

    /**
     * The dialog is composed over MainView for as long as isShowUpdateDialog is true; its close
     * callback clears the flag, which removes it on the next recomposition.
     */
    @Composable
    override fun InitView(mViewModel: MainViewModel) {
        MainView(mViewModel)
        // The keystore's AA version is an old one: ask for the upgrade until the prompt is closed
        if (mViewModel.isShowUpdateDialog()) {
            HintTextDialog(stringResource(R.string.upgrade_notification), stringResource(R.string.upgrade_notifacation_content)) {
                mViewModel.dismissUpdateDialog()
            }
        }
    }
}
