/*
 * Closes the sheet and then moves the flow on in one coroutine launched in the given scope: it
 * clears the view model's show-sheet flag, hides the sheet, and then either raises the view
 * model's touch ID flag or calls navigateNext with the activity, false, the current wallet success
 * type and the biometric launcher. Both useTouchId and walletSuccessTypeState are read when the
 * coroutine reaches them, not when the action is built.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.data.local.WalletSuccessType
import ai.lorrenex.ui.viewmodel.CreateSuccessViewModel
import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SheetHideAction(
    private val scope: CoroutineScope,
    private val createSuccessViewModel: CreateSuccessViewModel,
    private val sheetHideSheetState: SheetState,
    private val activity: Activity,
    private val biometricLauncher: ActivityResultLauncher<Intent>,
    private val useTouchId: MutableState<Boolean>,
    private val walletSuccessTypeState: MutableState<WalletSuccessType>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            createSuccessViewModel.setShowSheet(false)
            // hide() suspends, so the branch below runs only after it has returned.
            sheetHideSheetState.hide()
            // With touch ID chosen, ask for it first; otherwise go on directly.
            if (useTouchId.value) {
                createSuccessViewModel.showTouchIdState().value = true
            } else {
                createSuccessViewModel.navigateNext(
                    activity,
                    false,
                    walletSuccessTypeState.value,
                    biometricLauncher,
                )
            }
        }
    }
}
