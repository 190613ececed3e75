/*
 * Keeps the fetched tokens that belong to the model's current wallet and the current chain, then
 * replaces the model's token list with those matches sorted by UiTokenComparator; the loading
 * dialog is dismissed on both exits.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.dbtable.TokenTable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.LoadingDialogUtils

suspend fun updateUiTokenList(netTokenList: List<TokenTable>, model: MainViewModel) {
    val tmpTokenList: MutableList<TokenTable> = mutableListOf()

    // Keep only tokens of the current wallet on the current chain
    for (item in netTokenList) {


        if (item.belongAddress == model.getWalletKeyState().value
            && item.chain_flag == StableConfig.instance.getCurrentBlockChain()!!.chainFlag
        ) {
            tmpTokenList.add(item)
        }
    }
    // When nothing matches, the model's existing list is left as it was.
    if (tmpTokenList.isEmpty()) {

        LoadingDialogUtils.dismiss()
        return
    }

    withContext(Dispatchers.IO) {
        // The list is cleared on the IO dispatcher, but refilled afterwards on the caller's
        // context.
        model.getTokenList().clear()
    }


    if (tmpTokenList.isNotEmpty()) {
        val sortedTokenList = tmpTokenList.sortedWith(UiTokenComparator())
        model.getTokenList().addAll(sortedTokenList.toMutableList())
    }

    LoadingDialogUtils.dismiss()
}
