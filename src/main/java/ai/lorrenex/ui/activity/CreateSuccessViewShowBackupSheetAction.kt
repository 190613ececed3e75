/*
 * Opens the backup bottom sheet only when Google services are available on the device, and
 * otherwise shows a toast. When they are available, it launches a coroutine in the given scope
 * that sets the view model flag, records BACKUP as the wallet success type, then shows the sheet.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.data.local.WalletSuccessType
import ai.lorrenex.ui.viewmodel.CreateSuccessViewModel
import android.app.Activity
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.ClipboardHelper
import unnamed.GoogleServices

/**
 * Action for showing backup sheet
 * Single responsibility: Handle backup sheet display logic
 */
internal class CreateSuccessViewShowBackupSheetAction(
    private val context: Activity,
    private val scope: CoroutineScope,
    private val viewModel: CreateSuccessViewModel,
    private val sheetState: SheetState,
    private val walletSuccessState: MutableState<WalletSuccessType>
) : () -> Unit {
    override fun invoke() {
        if (GoogleServices.isAvailable(context)) {
            // SheetState.show() suspends, so these steps must run inside a coroutine in the
            // caller's scope.
            scope.launch {
                viewModel.setFlag(true)
                setWalletSuccessType(walletSuccessState, WalletSuccessType.BACKUP)
                sheetState.show()
            }
        } else {
            ClipboardHelper.showToast(context.getString(R.string.google_service_is_not_supported))
        }
    }
}
