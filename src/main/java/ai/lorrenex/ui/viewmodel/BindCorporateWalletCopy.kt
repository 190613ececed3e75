package ai.lorrenex.ui.viewmodel

import unnamed.ClipboardHelper
import unnamed.LoadingDialogUtils

/**
 * Copies the text to the clipboard, then hides the loading dialog.
 */
internal data object BindCorporateWalletCopy : (String) -> Unit {
    override fun invoke(it: String) {
        ClipboardHelper.copy(it)
        LoadingDialogUtils.dismiss()
    }
}
