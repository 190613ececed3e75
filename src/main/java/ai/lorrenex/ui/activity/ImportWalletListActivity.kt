package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.data.local.stableitem.StableActivityItemData
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.data.local.stableitem.StableItemInterface
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.viewmodel.ImportWalletListViewModel
import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ClipboardHelper
import unnamed.GoogleServiceChecker

@Composable
fun ImportWalletListView(launcher: ActivityResultLauncher<Intent>) {
    // Scoping the view model to the hosting activity shares one instance with that activity. The
    // cast throws if this composable runs outside a ComponentActivity.
    val context = LocalContext.current as ComponentActivity
    val viewModel: ImportWalletListViewModel = viewModel(context)
    // This is the same object as context. The click handlers need it typed as Activity.
    val activity = (LocalContext.current as Activity)
    // The list is rebuilt on every recomposition and is not remembered. The order of the adds is
    // the order on screen.
    val list = mutableListOf<StableItemInterface>()
    list.add(
        StableItemData(
            title = stringResource(id = R.string.import_by_google_drive),
            onClick = {
                // Google Drive import needs Google services on the device
                if (GoogleServiceChecker.isAvailable(activity)) {
                    viewModel.signInGoogleDrive(activity, launcher)
                } else {
                    // Without Google services this item only shows a message and never starts a
                    // sign-in.
                    ClipboardHelper.showMessage(activity.getString(R.string.google_service_is_not_supported))
                }
            }
        ))

    list.add(
        StableActivityItemData(
            cls = ImportWalletActivity::class.java,
            title = stringResource(id = R.string.import_by_mnemonics),
            intentAction = {
                it.putExtra(
                    "WALLET_TYPE",
                    "Mnemonics"
                )
            }
        )
    )
    list.add(
        StableItemData(
            title = stringResource(id = R.string.demo_account),
            brief = "",
            onClick = {
                viewModel.createDemoAccount(activity)
            }
        )
    )

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        list.forEach { sii ->
            StableActivityItem(
                stableItemInterface = sii
            )
        }
    }
}
