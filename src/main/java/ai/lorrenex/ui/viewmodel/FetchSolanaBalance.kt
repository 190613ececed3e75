/*
 * Queries the balance of the view model's wallet address through the chain table's RPC endpoint
 * and returns the wrapped RPC response.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.solana.SolanaBalance
import ai.lorrenex.repository.network.solana.SolanaRpcClient

suspend fun fetchSolanaBalance(
    blockChainTable: BlockChainTable,
    viewModel: AssetDetailViewModel
): BaseResponse<SolanaBalance> = SolanaRpcClient.getBalance(
    blockChainTable.rpcUrl,
    viewModel.walletAddress
)
