/*
 * Second step of the fixed-token chain: once the rent-exemption check calls back, it asks
 * prepareSplTransfer to prepare the transfer and hands it SendSolanaViewModelToReviewAddress1_1_1,
 * which opens review.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.local.GasPriceItem
import android.content.Context

/**
 * Handed to getMinimumBalanceForRentExemption as its continuation on the fixed-token path.
 */
internal class SendSolanaViewModelToReviewAddress1_1(
    private val sendSolanaViewModel: SendSolanaViewModel,
    private val mViewModel: AssetDetailViewModel,
    private val mActivity: Context,
    private val toAddress: String,
    private val inputValue: String,
    private val selectGas: GasPriceItem,
) : Function0<Unit> {
    override operator fun invoke() {
        // Both leading arguments are null, so prepareSplTransfer has only the view model and the
        // continuation to work with.
        sendSolanaViewModel.prepareSplTransfer(
            null,
            null,
            mViewModel,
            SendSolanaViewModelToReviewAddress1_1_1(
                sendSolanaViewModel,
                mActivity,
                toAddress,
                inputValue,
                selectGas,
                mViewModel,
            ),
        )
    }
}
