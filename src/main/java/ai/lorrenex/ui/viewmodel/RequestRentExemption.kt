/*
 * Queries the chain's RPC endpoint for the rent-exemption balance, returned as a string inside the
 * client's wrapped response.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.repository.network.solana.SolanaRpcClient

internal suspend fun SendSolanaViewModel.requestRentExemption(
    blockChainTable: BlockChainTable
): BaseResponse<String> {
    return SolanaRpcClient.getRentExemptionBalance(blockChainTable.rpcUrl)
}
