/*
 * Callback that ignores its string argument, hides the loading dialog and shows a toast with the
 * task_completed string.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import android.app.Activity
import unnamed.ClipboardHelper
import unnamed.LoadingDialogUtils

internal class BindCorporateWalletDone(
    private val activity: Activity,
) : (String) -> Unit {
    override fun invoke(it: String) {
        LoadingDialogUtils.dismiss()
        ClipboardHelper.showToast(activity.getString(R.string.task_completed))
    }
}
