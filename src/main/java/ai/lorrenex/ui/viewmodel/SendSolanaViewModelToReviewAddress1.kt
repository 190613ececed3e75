/*
 * Routes a Solana send toward the review screen once the account info has been looked up. Each
 * step is a small function object that carries the same context, address, amount and gas choice
 * forward, so the last step opens review with the values the chain started with.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.data.solana.SolanaAccountInfo
import android.content.Context

/**
 * Receives the looked-up account info, which may be null, and picks one of two checks; both chains
 * end in openReviewActivity.
 */
internal class SendSolanaViewModelToReviewAddress1(
    private val mViewModel: AssetDetailViewModel,
    private val sendSolanaViewModel: SendSolanaViewModel,
    private val mActivity: Context,
    private val inputValue: String,
    private val toAddress: String,
    private val selectGas: GasPriceItem,
) : Function1<SolanaAccountInfo?, Unit> {
    override operator fun invoke(info: SolanaAccountInfo?) {
        // Only a token whose fixed field equals exactly 1 takes the rent-exemption route; any
        // other value, including 0, goes to resolveTransferPath.
        if (mViewModel.token.fixed == 1) {
            // info is passed on as received, possibly null, and the chain continues only when this
            // method invokes the continuation.
            sendSolanaViewModel.getMinimumBalanceForRentExemption(
                mActivity,
                info,
                inputValue,
                SendSolanaViewModelToReviewAddress1_1(
                    sendSolanaViewModel,
                    mViewModel,
                    mActivity,
                    toAddress,
                    inputValue,
                    selectGas,
                ),
            )
        } else {
            // This branch also passes the token's address, and
            // SendSolanaViewModelToReviewAddress1_2 is its continuation.
            sendSolanaViewModel.resolveTransferPath(
                toAddress,
                info,
                mViewModel.token.address,
                mViewModel,
                SendSolanaViewModelToReviewAddress1_2(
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
}
