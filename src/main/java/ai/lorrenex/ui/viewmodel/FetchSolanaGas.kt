/*
 * Fetches Solana fee data through the shared manager's getSolanaGas call.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.network.BaseResponse
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.solana.SolanaGasRes

suspend fun fetchSolanaGas(): BaseResponse<SolanaGasRes> = getStableManager().getSolanaGas()
