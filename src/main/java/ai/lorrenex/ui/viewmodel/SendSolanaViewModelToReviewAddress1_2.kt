package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.local.GasPriceItem
import android.content.Context

/**
 * Continuation for resolveTransferPath on the non-fixed path; it opens review directly, with no SPL
 * account check.
 */
internal class SendSolanaViewModelToReviewAddress1_2(
    private val sendSolanaViewModel: SendSolanaViewModel,
    private val mActivity: Context,
    private val toAddress: String,
    private val inputValue: String,
    private val selectGas: GasPriceItem,
    private val mViewModel: AssetDetailViewModel,
) : Function0<Unit> {
    override operator fun invoke() {
        sendSolanaViewModel.openReviewActivity(
            mActivity,
            toAddress,
            inputValue,
            selectGas,
            mViewModel,
        )
    }
}
