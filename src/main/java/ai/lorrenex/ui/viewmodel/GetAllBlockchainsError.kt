/*
 * Fallback for a failure: it ignores the error, takes the default chain list for the activity, and
 * saves it through the wallet manager, handing endBlock on.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.BlockChainTable
import android.app.Activity

internal class GetAllBlockchainsError(
    private val activity: Activity,
    private val endBlock: (List<BlockChainTable>?) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        val list = getWalletManager().getDefaultChain(activity)
        // The boolean flag keeps its default value
        getWalletManager().saveAllBlockchains(list, endBlock = endBlock)
    }
}
