/*
 * Passes an already fetched account info straight to the given callback.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.solana.SolanaAccountInfo

fun collectNewAddressInfo(it: SolanaAccountInfo, callBack: (SolanaAccountInfo) -> Unit) {
    callBack(it)
}
