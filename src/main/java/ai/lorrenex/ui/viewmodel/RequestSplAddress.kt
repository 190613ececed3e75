/*
 * Lists the token accounts that an address holds for one mint, using the globally selected chain
 * rather than a passed-in one.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.solana.SolanaTokenAccounts
import ai.lorrenex.repository.network.solana.SolanaRpcClient

internal suspend fun SendSolanaViewModel.requestSplAddress(
    address: String,
    mint: String
): BaseResponse<SolanaTokenAccounts> {
    val rpc = StableConfig.currentBlockChain
    // Throws NullPointerException if no chain is currently selected.
    return SolanaRpcClient.getTokenAccountsByOwner(rpc?.rpcUrl!!, address, mint)
}
