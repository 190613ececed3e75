/*
 * Asks the chain's RPC endpoint what a base64 transaction would cost, sending the transaction and
 * a commitment object as the two positional JSON-RPC parameters.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.solana.SolanaFeeResponse
import ai.lorrenex.repository.network.solana.SolanaRpcClient

import com.google.gson.JsonObject

internal suspend fun SendSolanaViewModel.requestFinalFee(
    blockChainTable: BlockChainTable,
    base64Transaction: String
): BaseResponse<SolanaFeeResponse> {
    val params: MutableList<Any> = mutableListOf()
    params.add(base64Transaction)
    val commitment = JsonObject()
    // The second parameter serializes as {"commitment":"processed"}.
    commitment.addProperty("commitment", "processed")
    params.add(commitment)

    return SolanaRpcClient.getFeeForMessage(blockChainTable.rpcUrl, params)
}
