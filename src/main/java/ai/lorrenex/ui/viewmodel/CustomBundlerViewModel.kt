/*
 * Adds a URL the user typed to either the bundler list or the RPC list of a chain, as chosen by
 * urlType. It then stores the chain and hands it back to the calling screen. saveBundler picks the
 * chain, then checks and de-duplicates the URL inside launch. It builds the new entry with
 * createBundler or createRpc, and the success callback returns the chain and finishes the
 * activity. Set blockChain before calling saveBundler whenever the target is not the current
 * chain.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.WalletError
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.dbtable.Rpc
import ai.lorrenex.data.local.BlockChainUrlType
import ai.lorrenex.ext.launch
import ai.selbenex.utils.HttpUtil
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class CustomBundlerViewModel : BaseViewModel() {
    /**
     * Selects which list saveBundler checks and extends; it starts as BUNDLER.
     */
    val urlType: MutableState<BlockChainUrlType> = mutableStateOf(value = BlockChainUrlType.BUNDLER)

    /** The chain whose bundler or RPC list gets the new URL. */
    var blockChain: BlockChainTable? = null

    private fun createBundler(bundlerName: String, url: String): Bundler {
        return Bundler(url, bundlerName, "", "")
    }

    private fun createRpc(bundlerName: String, url: String): Rpc {
        // The RPC entry is tagged with the language code of the app's configured locale.
        val lan = StableConfig.getLanguage().locale.language
        return Rpc("", bundlerName, lan, "all", "", url)
    }

    fun saveBundler(activity: Activity, bundlerName: String, rpcUrl: String) {
        // The chain is the one the detail screen passed in, else the current chain. With neither
        // this returns before anything runs, so nothing is saved and the activity stays open.
        val blockChain = this.blockChain ?: StableConfig.instance.currentBlockChain ?: return
        launch({
            if (!HttpUtil.isURL(rpcUrl)) {
                throw WalletError.INVAILD_URL.toException()
            }
            val exists = when (urlType.value) {
                BlockChainUrlType.BUNDLER -> {
                    blockChain.bundler_list?.firstOrNull { TextUtils.equals(it.url, rpcUrl) }
                }

                BlockChainUrlType.RPC -> {
                    blockChain.rpc_list.firstOrNull { TextUtils.equals(it.url, rpcUrl) }
                }
            }
            if (exists != null) {
                throw WalletError.URL_IS_EXIST.toException()
            }
            if (urlType.value == BlockChainUrlType.BUNDLER) {
                // A null bundler list is replaced by a new one, so a chain's first bundler starts
                // a list of size one.
                val newBundlerList = blockChain.bundler_list?.toMutableList() ?: mutableListOf()
                newBundlerList.add(createBundler(bundlerName, rpcUrl))
                blockChain.bundler_list = newBundlerList
            } else if (urlType.value == BlockChainUrlType.RPC) {
                val newRpcList = blockChain.rpc_list.toMutableList()
                newRpcList.add(createRpc(bundlerName, rpcUrl))
                blockChain.rpc_list = newRpcList
            }
            getWalletManager().insertBlockChain(blockChain)
            blockChain
        }, success = { chain ->
            if (blockChain.chainFlag == chain.chainFlag) {
                // The manager's copy is updated only when the chainFlag values match. The chain
                // then goes back as a parcelable under BLOCK_CHAIN, nested in a bundle under
                // BUNDLER_BLOCK_CHAIN, and the activity finishes with RESULT_OK.
                getWalletManager().updateBlockChain(this@CustomBundlerViewModel, chain) {}
            }
            val saveIntent = Intent()
            val bundlerTableBundle = Bundle()
            bundlerTableBundle.putParcelable("BLOCK_CHAIN", chain)
            saveIntent.putExtra("BUNDLER_BLOCK_CHAIN", bundlerTableBundle)
            activity.setResult(Activity.RESULT_OK, saveIntent)
            activity.finish()
        })
    }
}
