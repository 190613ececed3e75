package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.ui.viewmodel.BackupViewModel

import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

import unnamed.GoogleServicesChecker

class BackupActivity : BaseTopBarLockActivity<BackupViewModel>(BackupViewModel::class.java) {
    @Composable
    override fun contentView(mViewModel: BackupViewModel) {
        BackupActivityView()
    }

    @Composable
    override fun activityTitle(): String {
        return getString(R.string.backup)
    }

    /**
     * Registered as a property so it exists before the activity starts. Only RESULT_OK with data
     * starts a backup; a cancel does nothing.
     */
    val backupResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                viewModel.listAppDataAndBackup(
                    this,
                    StableConfig.keystore,
                    result.data,
                )
            }
        }

    override fun onActivityReady() {
        // Without Google services, the Drive helper is never set up.
        if (GoogleServicesChecker.isAvailable(this)) {
            viewModel.initGoogleDriveHelper(this, backupResultLauncher)
        }
        // A missing keypair bundle throws here. A bundle without the keypair passes null on to the
        // view model.
        viewModel.walletKeypair = intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable<WalletKeypair?>("WALLET_KEYPAIR")

    }
}
