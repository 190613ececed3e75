/*
 * Lists the token accounts that the view model's wallet owns for its current token address,
 * queried through the chain table's RPC endpoint.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.solana.SolanaTokenAccounts
import ai.lorrenex.repository.network.solana.SolanaRpcClient

suspend fun fetchSolanaTokenAccounts(
    blockChainTable: BlockChainTable,
    viewModel: AssetDetailViewModel
): BaseResponse<SolanaTokenAccounts> = SolanaRpcClient
    .getTokenAccountsByOwner(
        blockChainTable.rpcUrl,
        viewModel.walletAddress,
        viewModel.token.address,
    )
