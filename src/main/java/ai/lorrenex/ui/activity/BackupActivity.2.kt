package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.data.local.stableitem.StableItemData
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.viewmodel.BackupViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun BackupActivityView(){
    // Both casts throw if this is composed outside a ComponentActivity.
    val activity = LocalContext.current as Activity
    val componentActivity = LocalContext.current as ComponentActivity

    // Scoped to the activity rather than this composable, so the backup state outlives
    // recomposition and is shared with anything else using the same owner.
    val backupViewModel : BackupViewModel = viewModel(viewModelStoreOwner = componentActivity)

    val state = backupViewModel.backupState.intValue

    // 1: unavailable, 2: enabled, 3: completed, anything else: not yet enabled
    var enableBackSynchronized_subtitle_id = R.string.enable
    // Any state other than 1, 2 or 3 keeps the "enable" subtitle.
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
    // The click re-reads the state when tapped, so it stays ignored while Drive is unavailable
    // (1), even if the subtitle is stale.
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

    Column(modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        for ( item in items) {
            StableActivityItem(stableItemData = item)
        }
    }
}
