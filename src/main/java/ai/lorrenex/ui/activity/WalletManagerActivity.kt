package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.bottomsheet.SwitchWalletDialog
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.viewmodel.WalletManagerViewModel
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WalletManagerActivity : BaseTopBarLockActivity<WalletManagerViewModel>(WalletManagerViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: WalletManagerViewModel) {
        WalletManagerContentView()
        CheckDemoAccountDialog.CheckDemoAccountDialogContent()
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The sheet is drawn only when the shown flag is set and a current block chain exists.
        if (mViewModel.isSwitchWalletDialogShown && StableConfig.instance.currentBlockChain != null) {
            SwitchWalletDialog(
                StableConfig.instance.keystore.newVersion,
                StableConfig.instance.keystore.corporateList,
                StableConfig.instance.keystore.aAConstantData,
                StableConfig.instance.keystore.theSelectedCorporateName,
                sheetState,
                mViewModel::hideWalletDialog,
                {
                    mViewModel.selectWallet(it)
                    if (it.isPrivateWallet())
                        // A private wallet switches with an empty corporate name. A wallet that is
                        // neither private nor has a corporate entry is only selected.
                        mViewModel.switchWallet(it.privateWallet!!.keystoreVersion, "")
                    else if(it.corporateWallet != null)
                        // A corporate wallet switches under its private wallet's key version, so
                        // privateWallet must be non-null or this throws.
                        mViewModel.switchWallet(it.privateWallet!!.keystoreVersion, it.corporateWallet!!.corporateName)
                },
                {
                    mViewModel.hideWalletDialog()
                    // Re-select when the picked wallet is not the one currently active
                    val selectWallet = mViewModel.selectedWallet()
                    if (selectWallet != null) {
                        if (selectWallet.isPrivateWallet()) {
                            if (selectWallet.privateWallet!!.keystoreVersion != StableConfig.instance.keystore.keystoreVersion)
                                mViewModel.reselectWallet()
                        } else if(selectWallet.corporateWallet != null) {
                            // A blank active corporate name counts as a mismatch, so a corporate
                            // pick is re-selected even when the versions match.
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

    /**
     * This runs on the main thread, so the flag is set there. Keys other than "BACKUP_SUCCESS" are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when (eventData.key) {
            "BACKUP_SUCCESS" -> (viewModel as WalletManagerViewModel).backupSuccess.value = true
        }
    }

    override fun onActivityReady() {
        viewModel.loadWallets()
    }
}
