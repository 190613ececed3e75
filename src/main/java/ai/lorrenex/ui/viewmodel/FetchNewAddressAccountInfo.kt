/*
 * Looks up account info for a destination address over Solana RPC, using the RPC endpoint stored
 * in the chain table row.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.solana.SolanaAccountInfo
import ai.lorrenex.repository.network.solana.SolanaRpcClient

suspend fun fetchNewAddressAccountInfo(blockChainTable: BlockChainTable, toAddress: String): BaseResponse<SolanaAccountInfo> =
    SolanaRpcClient
        .getAccountInfo(
            blockChainTable.rpcUrl,
            toAddress
        )
