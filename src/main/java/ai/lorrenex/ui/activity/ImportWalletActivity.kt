package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.viewmodel.ImportWalletViewModel
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImportWalletActivity :
    BaseTopBarActivity<ImportWalletViewModel>(ImportWalletViewModel::class.java) {

    @Composable
    override fun contentView(mViewModel: ImportWalletViewModel) {
        ImportWalletView()
    }

    /**
     * Closes the import screen on "WALLET_CREATE_SUCCESS"; other event keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when(eventData.key) {
            "WALLET_CREATE_SUCCESS" -> this.finish()
        }
    }

    override fun onViewModelReady() {
        // Null when the WALLET_TYPE extra is absent.
        viewModel.importedKey = intent.getStringExtra("WALLET_TYPE")
    }

    override fun onActivityReady() {

    }

    @Composable
    override fun activityTitle(): String {
        // A null or unrecognised key shows the generic import title.
        return when(viewModel.importedKey) {
            "GoogleDrive" -> stringResource(R.string.import_by_google_drive)
            "WatchOnly" -> stringResource(R.string.watch_only_wallet)
            else ->  stringResource(R.string.import_wallet)
        }
    }
}
