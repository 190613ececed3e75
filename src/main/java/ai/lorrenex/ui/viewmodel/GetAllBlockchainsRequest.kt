/*
 * Suspend request that fetches all blockchains through the stable manager and returns its
 * BaseResponse unchanged, whose list may be null.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.dbtable.BlockChainTable

internal class GetAllBlockchainsRequest : suspend () -> BaseResponse<List<BlockChainTable>?> {
    override suspend fun invoke(): BaseResponse<List<BlockChainTable>?> {
        return getStableManager().fetchAllBlockchains()
    }
}
