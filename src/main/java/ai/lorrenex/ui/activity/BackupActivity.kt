/*
 * Shows a backup screen with two tappable rows: one starts a Google Drive backup and the other
 * opens the mnemonic backup. When the activity is ready, it sets up a Drive helper only if Google
 * services are available, then stores the wallet keypair from the intent bundle on the view model.
 * An activity result that comes back through the launcher is passed to the view model together
 * with the configured keystore. The composable looks up a BackupViewModel scoped to the hosting
 * activity and maps its backup state to the first row's subtitle.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.viewmodel.BackupViewModel
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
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
     * The launcher is registered in a property initializer because registration must happen before
     * the activity reaches STARTED, or it throws. Only a RESULT_OK result that carries a non-null
     * intent starts listing app data and backing up.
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
        if (GoogleServicesChecker.isAvailable(this)) {
            viewModel.initGoogleDriveHelper(this, backupResultLauncher)
        }
        // The !! throws if the intent has no "BUNDLE_WALLET_KEYPAIR" bundle. The keypair read from
        // that bundle may still be null.
        viewModel.walletKeypair = intent.getBundleExtra("BUNDLE_WALLET_KEYPAIR")!!.getParcelable<WalletKeypair?>("WALLET_KEYPAIR")

    }
}

@Composable
fun BackupActivityView(){
    val activity = LocalContext.current as Activity
    val componentActivity = LocalContext.current as ComponentActivity

    // This resolves the view model from the activity's ViewModelStore, so it shares state with any
    // other activity-scoped lookup of BackupViewModel.
    val backupViewModel : BackupViewModel = viewModel(viewModelStoreOwner = componentActivity)

    val state = backupViewModel.backupState.intValue

    // 1: unavailable, 2: enabled, 3: completed, anything else: not yet enabled
    var enableBackSynchronized_subtitle_id = R.string.enable
    when(state) {
        1 -> {
            enableBackSynchronized_subtitle_id = R.string.google_drive_unavailable
        }
        2 -> {
            enableBackSynchronized_subtitle_id = R.string.google_drive_enabled
        }
        3 -> {
            enableBackSynchronized_subtitle_id = R.string.google_drive_completed
        }
    }

    var items = ArrayList<StableItemData>()
    // The click handler reads backupState when the row is tapped, not the value captured during
    // composition. Taps do nothing while the state is 1 (unavailable).
    items.add(
        StableItemData(
            itemName = stringResource(id = R.string.backup_on_google_drive),
            itemHint = stringResource(enableBackSynchronized_subtitle_id),
            clickAction = {
                if ( backupViewModel.backupState.intValue != 1)
                    backupViewModel.backup(activity)
            }
        )
    )
    items.add(
        StableItemData(
            itemName = stringResource(id = R.string.backup_mnemonics),
            clickAction = {
                backupViewModel.openMnemonicsBackup(activity)
            }
        )
    )

    // Rows are drawn top to bottom in the order they were added, so the Drive row comes first.
    Column(modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        for ( item in items) {
            StableActivityItem(stableItemData = item)
        }
    }
}
