/*
 * Final step of the fixed-token chain: when prepareSplTransfer calls back, it opens the review
 * screen with the context, address, amount and gas choice captured when the chain began.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.local.GasPriceItem
import android.content.Context

internal class SendSolanaViewModelToReviewAddress1_1_1(
    private val sendSolanaViewModel: SendSolanaViewModel,
    private val mActivity: Context,
    private val toAddress: String,
    private val inputValue: String,
    private val selectGas: GasPriceItem,
    private val mViewModel: AssetDetailViewModel,
) : Function0<Unit> {
    /**
     * It takes no argument, so nothing produced by earlier steps reaches review.
     */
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
