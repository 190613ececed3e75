/*
 * Dispatches a send action by the current blockchain's chain type. On EVM, corporate wallets open
 * the corporate send dialog and other wallets refresh the regular send view model from the asset
 * detail model. On Solana, it loads the Solana send data, and any other chain type does nothing.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.config.StableConfig
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinCorporateViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel
import ai.lorrenex.ui.viewmodel.SendSolanaViewModel
import android.app.Activity

internal class ChainDispatch(
    private val mViewModel: AssetDetailViewModel,
    private val corporateViewModel: SendCoinCorporateViewModel,
    private val mActivity: Activity,
    private val sendCoinViewModel: SendCoinViewModel,
    private val sendSolanaViewModel: SendSolanaViewModel,
) : Function0<Unit> {

    override fun invoke() {
        // With no current blockchain configured, the action returns without doing anything.
        val currentBlockChain = StableConfig.instance.currentBlockChain ?: return
        when (currentBlockChain.chain_type) {
            BlockChainTypes.EVM.chainType -> if (mViewModel.isCorporateWallet2()) {
                corporateViewModel.showSendCoinCorporateDialog(mActivity)
            } else {
                sendCoinViewModel.refresh(mViewModel)
            }
            BlockChainTypes.SOLANA.chainType -> sendSolanaViewModel.loadData(mViewModel)
        }
    }
}
