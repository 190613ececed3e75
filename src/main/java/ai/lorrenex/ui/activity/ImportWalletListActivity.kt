/*
 * Offers three ways to import a wallet: Google Drive, mnemonics and a demo account. The activity
 * draws ImportWalletListView and layers the Drive file sheet and the password sheet over it while
 * the view model's importListVisible and passwordPromptVisible flags are true. The Drive path runs
 * in this order: the list item checks for Google services and calls signInGoogleDrive with the
 * activity's launcher. An OK result then goes to listAppData, and the password sheet's confirm
 * passes the typed text to importGoogleDrivePassword. A WALLET_CREATE_SUCCESS event closes the
 * screen.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarActivity
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.PassWordType
import ai.lorrenex.data.local.stableitem.StableActivityItemData
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.data.local.stableitem.StableItemInterface
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.bottomsheet.ImportByGoogleDriveBottomSheet
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.viewmodel.ImportWalletListViewModel
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClipboardHelper
import unnamed.GoogleServiceChecker

/**
 * The import-method list (Google Drive, mnemonics, demo account). It owns the Google sign-in
 * result launcher, the Drive file sheet and the password prompt of the Drive restore.
 */
class ImportWalletListActivity :
    BaseTopBarActivity<ImportWalletListViewModel>(ImportWalletListViewModel::class.java) {

    /**
     * Registered as a property so it exists before the activity starts. Only RESULT_OK with data
     * lists the Drive backups; a cancel does nothing.
     */
    val signInResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                // The whole returned intent is passed on, and the null check above is what makes
                // the !! hold.
                viewModel.listAppData(result.data!!)
            }
        }

    /**
     * Closes the list on "WALLET_CREATE_SUCCESS"; other event keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        when (eventData.key) {
            "WALLET_CREATE_SUCCESS" -> finish()
        }
    }

    @Composable
    override fun activityTitle(): String {
        return stringResource(R.string.import_wallet)
    }

    @Composable
    override fun contentView(mViewModel: ImportWalletListViewModel) {
        ImportWalletListView(signInResultLauncher)
        // Each sheet is composed only while its flag reads true, so showing or hiding it means
        // flipping that flag in the view model.
        if (mViewModel.importListVisible.value) {
            // With skipPartiallyExpanded set, the sheet opens straight to full height and has no
            // half-height stop.
            ImportByGoogleDriveBottomSheet(rememberModalBottomSheetState(skipPartiallyExpanded = true))
        }
        // No keystore exists yet while importing, so the prompt always asks for the typed password.
        if (mViewModel.passwordPromptVisible.value) {
            // Only the last two callbacks act: the third clears the prompt flag, and the fourth
            // passes this activity and the entered text to the Drive restore.
            ConfirmPasswordBottomSheet(
                PassWordType.PlainText,
                { },
                { },
                { mViewModel.hidePasswordPrompt() },
                { mViewModel.importGoogleDrivePassword(this, it) },
            )
        }
    }
}

@Composable
fun ImportWalletListView(launcher: ActivityResultLauncher<Intent>) {
    // The cast requires the composable to be hosted directly by a ComponentActivity, and it throws
    // for any other context.
    val context = LocalContext.current as ComponentActivity
    // The activity is passed as the ViewModelStoreOwner, so this returns the activity-scoped
    // instance rather than one owned by the composable.
    val viewModel: ImportWalletListViewModel = viewModel(context)
    val activity = (LocalContext.current as Activity)
    // The list is rebuilt on every recomposition, and its insertion order is the order the rows
    // appear on screen.
    val list = mutableListOf<StableItemInterface>()
    list.add(
        StableItemData(
            itemName = stringResource(id = R.string.import_by_google_drive),
            clickAction = {
                // Google Drive import needs Google services on the device
                if (GoogleServiceChecker.isAvailable(activity)) {
                    viewModel.signInGoogleDrive(activity, launcher)
                } else {
                    // In this branch no sign-in is attempted and the launcher is never used.
                    ClipboardHelper.showMessage(activity.getString(R.string.google_service_is_not_supported))
                }
            }
        ))

    // This row opens ImportWalletActivity, and the lambda adds WALLET_TYPE "Mnemonics" to the
    // intent the item builds.
    list.add(
        StableActivityItemData(
            activityClass = ImportWalletActivity::class.java,
            itemName = stringResource(id = R.string.import_by_mnemonics),
            intentPutExtra = {
                it.putExtra(
                    "WALLET_TYPE",
                    "Mnemonics"
                )
            }
        )
    )
    // The demo row has an empty hint, and a click hands the activity to createDemoAccount.
    list.add(
        StableItemData(
            itemName = stringResource(id = R.string.demo_account),
            itemHint = "",
            clickAction = {
                viewModel.createDemoAccount(activity)
            }
        )
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both item kinds go through StableItemInterface, so a single StableActivityItem call
        // renders either one.
        list.forEach { sii ->
            StableActivityItem(
                stableItemData = sii
            )
        }
    }
}
