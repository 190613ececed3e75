/*
 * Works like the backup action but with no Google services check: it always launches, sets the
 * view model flag, records SKIP as the success type and shows the sheet.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.data.local.WalletSuccessType
import ai.lorrenex.ui.viewmodel.CreateSuccessViewModel
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Action for showing skip sheet
 * Single responsibility: Handle skip sheet display logic
 */
internal class CreateSuccessViewShowSkipSheetAction(
    private val scope: CoroutineScope,
    private val viewModel: CreateSuccessViewModel,
    private val sheetState: SheetState,
    private val walletSuccessState: MutableState<WalletSuccessType>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.setFlag(true)
            // The type is set before show() so the sheet opens with SKIP already in state.
            setWalletSuccessType(walletSuccessState, WalletSuccessType.SKIP)
            sheetState.show()
        }
    }
}
