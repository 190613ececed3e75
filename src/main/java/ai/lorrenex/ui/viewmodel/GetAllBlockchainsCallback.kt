/*
 * Saves the blockchain list it receives through the wallet manager and passes endBlock on to that
 * save. A null or empty list is replaced by the default chains, saved without passing
 * isShowLoading.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.BlockChainTable
import android.app.Activity

internal class GetAllBlockchainsCallback(
    private val isShowLoading: Boolean,
    private val endBlock: (List<BlockChainTable>) -> Unit,
    private val mActivity: Activity,
) : (MutableList<BlockChainTable>?) -> Unit {
    override fun invoke(blockChain: MutableList<BlockChainTable>?) {
        if (blockChain.isNullOrEmpty()) {
            // Nothing stored yet: fall back to the built-in chains
            val chains = getWalletManager().getDefaultChain(mActivity)
            getWalletManager().saveAllBlockchains(chains, endBlock = endBlock)
        } else {
            // Numbers chain_no by incoming order, so the sort below keeps that order; for example,
            // three chains get 0, 1 and 2.
            blockChain.forEachIndexed { i, chain ->
                chain.chain_no = i
            }
            val sortedChains = blockChain.sortedBy { it.chain_no }.toList()
            getWalletManager().saveAllBlockchains(
                sortedChains,
                isShowLoading,
                endBlock
            )
        }
    }
}
