/*
 * Runs the wallet management screen: it builds a list of actions (optional wallet switch,
 * password-free toggle, change password, backup, delete), draws them as rows, and shows bottom
 * sheets and dialogs according to view model state. The activity hosts the content, shows the
 * switch-wallet sheet when the view model raises its flag, and checks the selection again when
 * that sheet is dismissed. It loads wallets once the activity is ready, and it marks a backup as
 * done when a "BACKUP_SUCCESS" event arrives. The shared StableConfig.instance.keystore is read
 * throughout, and the local passwordFreeEnabled state changes only through the confirmation sheet
 * callbacks.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.PassWordType
import ai.lorrenex.data.local.WalletManagerItemData
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.bottomsheet.SwitchWalletDialog
import ai.lorrenex.ui.customui.StableText
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.customui.dialog.DeleteWalletDialog
import ai.lorrenex.ui.viewmodel.WalletManagerViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.BlockChainTypesMapper
import unnamed.ClipboardHelper
import unnamed.ColorPalette
import unnamed.KeystoreCipher

class WalletManagerActivity : BaseTopBarLockActivity<WalletManagerViewModel>(WalletManagerViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: WalletManagerViewModel) {
        WalletManagerContentView()
        CheckDemoAccountDialog.CheckDemoAccountDialogContent()
        // skipPartiallyExpanded = true makes the sheet open straight to full height, with no
        // half-expanded stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Both conditions are needed: with no current chain the sheet stays hidden even when the
        // view model flag is set.
        if (mViewModel.isSwitchWalletDialogShown && StableConfig.instance.currentBlockChain != null) {
            SwitchWalletDialog(
                StableConfig.instance.keystore.newVersion,
                StableConfig.instance.keystore.corporateList,
                StableConfig.instance.keystore.aAConstantData,
                StableConfig.instance.keystore.theSelectedCorporateName,
                sheetState,
                mViewModel::hideWalletDialog,
                {
                    // The tapped item is recorded first, then switched to. A private wallet uses
                    // its keystoreVersion with an empty corporate name, a corporate wallet passes
                    // its corporateName as well, and an item that is neither is only selected.
                    mViewModel.selectWallet(it)
                    if (it.isPrivateWallet())
                        mViewModel.switchWallet(it.privateWallet!!.keystoreVersion, "")
                    else if(it.corporateWallet != null)
                        mViewModel.switchWallet(it.privateWallet!!.keystoreVersion, it.corporateWallet!!.corporateName)
                },
                {
                    // The sheet is hidden before the check, so the check runs after the sheet is
                    // gone.
                    mViewModel.hideWalletDialog()
                    // Re-select when the picked wallet is not the one currently active
                    val selectWallet = mViewModel.selectedWallet()
                    if (selectWallet != null) {
                        if (selectWallet.isPrivateWallet()) {
                            // For a private wallet only a version mismatch with the active
                            // keystore triggers a reselect.
                            if (selectWallet.privateWallet!!.keystoreVersion != StableConfig.instance.keystore.keystoreVersion)
                                mViewModel.reselectWallet()
                        } else if(selectWallet.corporateWallet != null) {
                            // For a corporate wallet, a reselect happens on a version mismatch, a
                            // null or blank active corporate name, or a different name. For
                            // example, same version with active "A" and picked "B" reselects.
                            if ((selectWallet.privateWallet!!.keystoreVersion != StableConfig.instance.keystore.keystoreVersion)
                                || (StableConfig.instance.keystore.selectedCorporateName.isNullOrBlank() || selectWallet.corporateWallet!!.corporateName != StableConfig.instance.keystore.selectedCorporateName))
                                mViewModel.reselectWallet()
                        }
                    }
                }
            )
        }
    }

    @Composable
    override fun activityTitle(): String {
        return stringResource(R.string.wallet)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        // Only the "BACKUP_SUCCESS" key is handled and every other key is ignored; the cast
        // exposes backupSuccess on the concrete view model.
        when (eventData.key) {
            "BACKUP_SUCCESS" -> (viewModel as WalletManagerViewModel).backupSuccess.value = true
        }
    }

    override fun onActivityReady() {
        // Wallets are loaded once the activity reports ready, not during composition.
        viewModel.loadWallets()
    }
}

/**
 * This view model is scoped to the hosting ComponentActivity, so it is the instance stored for
 * that activity.
 */
@Composable
fun WalletManagerContentView() {
    // If the composable is hosted outside a ComponentActivity, this cast throws a
    // ClassCastException.
    val context = LocalContext.current as ComponentActivity
    val viewModel = viewModel<WalletManagerViewModel>(context)
    val activity = LocalContext.current as Activity
    val coroutineScope = rememberCoroutineScope()
    // This is seeded once from the keystore and kept across recompositions, so later keystore
    // changes show only when a sheet callback assigns it.
    var passwordFreeEnabled by remember {
        mutableStateOf(StableConfig.instance.keystore.isAddressSupportFreePay())
    }
    // Despite its name, this flow decides whether the password confirmation sheet is shown.
    val showProgressBar = viewModel.confirmPasswordVisible().collectAsState()
    var deleteWalletDialogShown by remember {
        mutableStateOf(false)
    }

    // 动态构造数据
    val list = ArrayList<WalletManagerItemData>()
    // When there is no current chain, currentChain is null and the switch row is left out.
    val currentChain = StableConfig.instance.getCurrentBlockChain()?.let {
        BlockChainTypesMapper.toBlockChainTypes(it)
    }
    if (currentChain?.supportsWalletSwitching() == true) {
        list.add(WalletManagerItemData(stringResource(R.string.switch_wallet), {
            CheckDemoAccountDialog.runIfNotDemoAccount { viewModel.switchWallet() }
        }))
    }
    list += listOf(
        WalletManagerItemData(stringResource(R.string.enable_touch_id), {
            CheckDemoAccountDialog.runIfNotDemoAccount { viewModel.togglePasswordFree() }
        }),
        WalletManagerItemData(stringResource(R.string.change_password), {
            CheckDemoAccountDialog.runIfNotDemoAccount { viewModel.changePassword() }
        }),
        WalletManagerItemData(stringResource(R.string.backup), {
            CheckDemoAccountDialog.runIfNotDemoAccount { viewModel.backupWallet() }
        }),
        WalletManagerItemData(stringResource(R.string.delete), {
            // A demo account is deleted at once. Otherwise isBackedUp is read at click time: a
            // backed-up wallet opens the confirm dialog, and an unbacked one only shows a toast.
            when {
                CheckDemoAccountDialog.isDemoAccount() -> viewModel.deleteDemoWallet(activity)
                viewModel.isBackedUp().value -> deleteWalletDialogShown = true
                else -> ClipboardHelper.showToast(activity.getString(R.string.please_back_up_your_wallet_before_deleting_it))
            }
        }),
    )
    // UI
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows are told apart by comparing their displayed label with string resources, so two
        // items with the same translated text would take the same branch.
        list.forEach {
            when (it.itemName) {
                stringResource(R.string.enable_touch_id) -> {
                    // The switch shows passwordFreeEnabled, but a toggle only informs the view
                    // model; the switch moves only when a sheet callback updates the local state.
                    // While off, the thumb shows a small close icon.
                    WalletManagerItem(it, rewriteRightUi = true, customRightUi = {
                        Switch(checked = passwordFreeEnabled,
                                onCheckedChange = { checked ->
                                    viewModel.onPasswordFreeCheckedChange(checked)
                                },
                                modifier = Modifier.padding(end = 12.dp),
                                thumbContent = if (passwordFreeEnabled) null else {
                                    {
                                        Icon(
                                            imageVector = Icons.Default.Close,
                                            contentDescription = null,
                                            tint = MaterialTheme.colorScheme.background.copy(alpha = 1f),
                                            modifier = Modifier.size(12.dp)
                                        )
                                    }
                                },
                                colors = SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    uncheckedThumbColor = ColorPalette.SwitchUncheckedThumb,
                                    uncheckedTrackColor = Color.White
                                )
                            )
                    })
                }
                stringResource(R.string.delete) -> {
                    WalletManagerItem(it, nameColor = MaterialTheme.colorScheme.error)
                }
                else -> {
                    WalletManagerItem(it)
                }
            }
            // A divider follows the backup row, which sets the delete row apart from the others.
            if (it.itemName == stringResource(R.string.backup)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    HorizontalDivider(
                        thickness = 0.5.dp, color = MaterialTheme.colorScheme.outline
                    )
                }
            }
        }
    }
    // 各种弹窗
    if (showProgressBar.value) {
        // The sheet opens in TouchId mode when password-free is on, and in plain-text mode
        // otherwise.
        ConfirmPasswordBottomSheet(
            if (passwordFreeEnabled) PassWordType.TouchId else PassWordType.PlainText,
            {
                // On success the sheet closes, the keystore payment is decrypted with passwordKey,
                // and the result goes to the view model. Its callback writes the new enabled flag
                // back through the coroutine scope. When payment is null, only the dismissal
                // happens.
                viewModel.dismissConfirmPassword()
                val keystore = StableConfig.instance.keystore
                keystore.payment?.let {
                    val passwordDecryptKey = keystore.passwordKey
                    val baseDecryptKey = KeystoreCipher.decryptPayload(
                        passwordDecryptKey, it
                    )
                    viewModel.confirmWithDecryptedKey(
                        baseDecryptKey, activity
                    ) { enabled ->
                        coroutineScope.launch {
                            passwordFreeEnabled = enabled
                        }
                    }
                }
            },
            { },
            { viewModel.dismissConfirmPassword() },
            { viewModel.confirmPassword(it, activity) },
        )
    }
    // When touch ID is confirmed, the toggle is refreshed from the keystore's current free-pay
    // support before the view model is notified.
    if (viewModel.touchIdConfirmVisible().value) {
        ConfirmPasswordBottomSheet(
            PassWordType.TouchId,
            {
                coroutineScope.launch {
                    passwordFreeEnabled = StableConfig.instance.keystore.isAddressSupportFreePay()
                }
                viewModel.onTouchIdEnabled()
            },
            { },
            { viewModel.setTouchIdConfirmVisible(false) },
            { },
        )
    }
    if (deleteWalletDialogShown) {
        // The dialog's confirmed value is passed on to deleteWallet together with the activity.
        DeleteWalletDialog.DeleteWalletDialogContent(
            onDismiss = { deleteWalletDialogShown = false },
            onConfirm = { viewModel.deleteWallet(it, activity) }
        )
    }
}

/**
 * Draws one 44dp full-width row. The whole row is clickable and calls the item's listener, and the
 * label takes the remaining width through weight(1f).
 */
@Composable
fun WalletManagerItem(
    data: WalletManagerItemData,
    rewriteRightUi: Boolean = false,
    nameColor: Color = MaterialTheme.colorScheme.tertiary,
    customRightUi: @Composable RowScope.() -> Unit = {}
) {
    Row(
        modifier = Modifier
            .padding(start = 12.dp, end = 12.dp)
            .fillMaxWidth()
            .height(44.dp)
            .clickable {
                data.clickListener.invoke()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        StableText(
            text = data.itemName,
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            textColor = nameColor,
            fontSize = 16.sp
        )
        // When rewriteRightUi is false, customRightUi is ignored and a forward arrow icon is drawn
        // instead.
        if (rewriteRightUi) {
            customRightUi()
        } else {
            Image(
                modifier = Modifier.size(20.dp),
                painter = painterResource(R.drawable.settings_forward_icon),
                contentDescription = null
            )
        }
    }
}
