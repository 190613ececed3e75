package ai.lorrenex.ui.viewmodel

import unnamed.LoadingDialogUtils

/**
 * Ignores its Unit argument and calls LoadingDialogUtils.dismiss().
 */
internal class BindCorporateWalletDismiss : suspend (Unit) -> Unit {
    override suspend fun invoke(unit: Unit) = LoadingDialogUtils.dismiss()
}
