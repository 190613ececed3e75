/*
 * Fetches the latest Solana blockhash from the RPC endpoint stored on the given chain row,
 * returning the client's wrapped response unchanged.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.solana.SolanaBlockHash
import ai.lorrenex.repository.network.solana.SolanaRpcClient

internal suspend fun SendSolanaViewModel.estimateFeeBlockHash(
    blockChainTable: BlockChainTable
): BaseResponse<SolanaBlockHash> {
    return SolanaRpcClient.getLatestBlockHash(blockChainTable.rpcUrl)
}
