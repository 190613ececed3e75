package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.ui.viewmodel.BackupMnemonicsViewModel
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

class BackupMnemonicsActivity : BaseTopBarLockActivity<BackupMnemonicsViewModel>(BackupMnemonicsViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        return stringResource(id = R.string.backup_mnemonics)
    }

    override fun onActivityReady() {
        // Throws if the bundle extra is missing; the parcelable itself may still be null.
        viewModel.keypairState.value = intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable(
            "WALLET_KEYPAIR")
    }

    @Composable
    override fun contentView(mViewModel: BackupMnemonicsViewModel) {
        // Nothing is shown until a keypair is set.
        mViewModel.keypairState.value?.let { BackupMnemonicsContent() }
    }
}
