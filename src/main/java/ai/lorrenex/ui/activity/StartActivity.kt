/*
 * Hosts the start screen: the view model typed into BaseActivity is passed to InitView, which
 * draws StartView and, on top of it, a create-wallet dialog and an import-wallet dialog whenever
 * the view model reports each as shown.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.base.BaseActivity
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.customui.dialog.StableClaimDialog
import ai.lorrenex.ui.customui.dialog.firstOpenDialogContent
import ai.lorrenex.ui.viewmodel.StartViewModel
import androidx.compose.runtime.Composable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StartActivity : BaseActivity<StartViewModel>(StartViewModel::class.java) {


    /**
     * Runs on the main thread and closes the activity when a wallet-created event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        // Events with any other key are ignored.
        when (eventData.key) {
            "WALLET_CREATE_SUCCESS" -> {
                finish()
            }
        }
    }

    override fun onActivityReady() {
    }

    @Composable
    override fun InitView(mViewModel: StartViewModel) {
        StartView()
        // The two checks are independent, so both dialogs are drawn together if both are reported
        // shown.
        if (mViewModel.isCreateWalletShown()) {
            firstOpenDialogContent(
                { finish() },
                { mViewModel.dismissCreateWallet() })
        }
        if (mViewModel.isImportWalletShown()) {
            StableClaimDialog.StableClaimContent { mViewModel.dismissImportWallet() }
        }
    }


}
