/*
 * Backs a screen that shows and edits one blockchain entry. The current chain sits in Compose
 * state, and setBlockChainTable must run before anything calls getBlockChain, which dereferences
 * that state with !!. Each edit (enable flag, fee token, selected RPC or bundler) builds a copied
 * chain and passes it to the wallet manager. When the manager's update callback runs, the view
 * model installs the new chain. Pinging walks the bundler or RPC list one URL at a time: each
 * request's callback starts the next one. Results land in a snapshot map as elapsed milliseconds
 * or the unavailable text, and the UI reads them through getPingResult.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.dbtable.Rpc
import ai.lorrenex.data.local.BlockChainUrlType
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.SaveItemInterface
import ai.lorrenex.ext.launchRequest
import ai.lorrenex.ui.activity.CustomBundlerActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class BlockChainDetailViewModel : BaseViewModel() {
    /**
     * launchCustomBundler and the callbacks in changeRpcUrl clear this flag, and selectUrlType
     * sets it; the UI observes it through loadingState.
     */
    val loading: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = loading
    fun setLoading(loading: Boolean) {
        this.loading.value = loading
    }

    var pointsRes: PointsRes? = null
    /**
     * Backed by Compose state so the UI recomposes when it changes; changeFeeToken sets it back to
     * false once the manager's update callback runs.
     */
    val updating = mutableStateOf(false)
    var isUpdating: Boolean
        get() = updating.value
        set(value) {
            updating.value = value
        }

    var blockChainState = mutableStateOf<BlockChainTable?>(null)
    fun setBlockChainTable(blockChainTable: BlockChainTable) {
        // A new state holder is assigned on each update here and in the manager callbacks rather
        // than setting value, so readers must go through blockChainState or getBlockChain to see
        // the current chain.
        blockChainState = mutableStateOf(blockChainTable)
        // HashSet.add returns false for a URL already seen, so the filter keeps the first entry
        // per URL; for example URLs a, b, a become a, b. A null bundler_list leaves the cached
        // bundlers unchanged.
        val bundlerList = getBlockChain().bundler_list
        if (bundlerList != null) {
            val uniqueList = HashSet<String>()
            bundlers = bundlerList
                .filter { uniqueList.add(it.url) }
                .toMutableList()
        }

        val rpcList = getBlockChain().rpc_list
        val uniqueList = HashSet<String>()
        rpcs = rpcList
            .filter { uniqueList.add(it.url) }
            .toMutableList()
    }

    val urlTypeState = mutableStateOf<BlockChainUrlType>(BlockChainUrlType.BUNDLER)
    fun launchCustomBundler(mActivity: Activity) {
        val intent = Intent(mActivity, CustomBundlerActivity::class.java)
        // The current URL type and this chain go to the custom screen, whose result returns under
        // request code 102.
        intent.putExtra("CUSTOM_URL_TYPE", urlTypeState.value)
        intent.putExtra("BUNDLER_BLOCK_CHAIN", Bundle().apply { putParcelable("BLOCK_CHAIN", getBlockChain()) })
        mActivity.startActivityForResult(intent, 102)
        setLoading(false)
    }

    fun changeChainEnable(enable: Boolean, enableChainCallback: () -> Unit) {
        // The stored flag is 1 when the chain was passed in as disabled, 0 otherwise
        val newChain = getBlockChain().copy(enable = if (!enable) 1 else 0)
        // Inside the manager's callback the new chain is installed first, then the caller's
        // callback runs, and finally a BLOCK_CHAIN_OPEN event goes out on the default EventBus.
        getWalletManager().updateBlockChain(this, newChain) {
            blockChainState = mutableStateOf(newChain)
            enableChainCallback()
            EventBus.getDefault().post(EventKeyData("BLOCK_CHAIN_OPEN"))
        }
    }

    fun changeFeeToken(feeToken: SaveItemInterface, scope: CoroutineScope) {
        // Only FixedTokenDTO is handled; any other SaveItemInterface value changes nothing and
        // leaves isUpdating as it was.
        when (feeToken) {
            is FixedTokenDTO -> {
                val newChain = getBlockChain().copy(
                    feeToken = feeToken
                )
                getWalletManager().updateBlockChain(this, newChain) {
                    blockChainState = mutableStateOf(newChain)
                    scope.launch {
                        isUpdating = false
                    }
                }
            }
        }
    }

    suspend fun changeRpcUrl(state: SheetState, o: Any, scope: CoroutineScope) {
        // A String replaces selectedRpc and a Bundler replaces selectedBundler; any other type
        // does nothing. Both branches clear the cached bundlers so the next getBundlers rebuilds
        // from the updated chain, then hide the sheet and clear loading in the given scope.
        when (o) {
            is String -> {
                val newChain = getBlockChain().copy(
                    selectedRpc = o
                )
                getWalletManager().updateBlockChain(this, newChain) {
                    blockChainState = mutableStateOf(newChain)
                    bundlers.clear()
                    scope.launch {
                        state.hide()
                        setLoading(false)
                    }
                }
            }

            is Bundler -> {
                val newChain = getBlockChain().copy(
                    selectedBundler = o
                )
                getWalletManager().updateBlockChain(this, newChain) {
                    blockChainState = mutableStateOf(newChain)
                    bundlers.clear()
                    scope.launch {
                        state.hide()
                        setLoading(false)
                    }
                }
            }


        }

    }

    fun getBlockChain(): BlockChainTable {
        return blockChainState.value!!
    }


    fun getBlockNumber(rpcUrl: String, urlType: String, callBack: () -> Unit,) {
        // The call records the start time before the block number request and returns it. On
        // success the elapsed time is stored, so a start of 1000 and an end of 1250 gives "250".
        // On error the unavailable text is stored. Both paths invoke callBack, which keeps the
        // sequential ping chain moving.
        this.launchRequest(
            call = {
                val currentTime = System.currentTimeMillis()
                getWalletManager().getManagerFor(getBlockChain()).getBlockNumber(rpcUrl, urlType)
                currentTime
            },
            error = {
                result[rpcUrl] = unavailable
                callBack.invoke()
            },
            isTip = false,
            isShowError = false,
            success = {
                withContext(Dispatchers.IO) {
                    result[rpcUrl] = (System.currentTimeMillis() - it).toString()
                    callBack.invoke()
                }
            }
        )

    }

    /**
     * Keyed by URL for both bundlers and RPCs, so a URL present in both lists keeps whichever
     * result was written last.
     */
    private val result: SnapshotStateMap<String, String> = mutableStateMapOf()
    fun getPingResult(rpcUrl: String): String? {
        return result[rpcUrl]
    }

    private fun pingBundler(index: Int) {
        // Recursion stops once index reaches the list size, and the size is read again at each
        // step.
        if (index == getBundlers().size) {
            return
        }
        val bundler = getBundlers()[index]
        getBlockNumber(bundler.url, bundler.type) {
            pingBundler(index + 1)
        }
    }

    fun getBundlers(): List<Bundler> {
        // Rebuilds the deduplicated cache lazily when it is empty; if bundler_list is null or
        // empty, the empty cache is returned.
        if (bundlers.isEmpty()) {
            getBlockChain().bundler_list?.let {
                if (it.isNotEmpty()) {
                    val uniqueList = HashSet<String>()
                    bundlers = getBlockChain().bundler_list?.filter { uniqueList.add(it.url) }!!.toMutableList()
                }
            }
        }
        return bundlers
    }

    private var bundlers = mutableListOf<Bundler>()
    fun getRpcs(): List<Rpc> {
        // Same lazy, URL-deduplicated rebuild as getBundlers, but rpc_list is used without a null
        // check.
        if (rpcs.isEmpty()) {
            getBlockChain().rpc_list.let {
                if (it.isNotEmpty()) {
                    val uniqueList = HashSet<String>()
                    rpcs = getBlockChain().rpc_list.filter { uniqueList.add(it.url) }.toMutableList()
                }
            }
        }
        return rpcs
    }

    private var rpcs = mutableListOf<Rpc>()

    fun getRpcName(rpcUrl: String): String {
        val rpc = getRpcs().firstOrNull { it -> it.url == rpcUrl }
        // Falls back to the URL itself when no RPC in the list has that URL.
        return rpc?.name ?: rpcUrl
    }

    private fun pingRpc(index: Int) {
        if (index == getRpcs().size) {
            return
        }
        val rpc = getRpcs()[index]
        // RPCs are pinged with an empty type string, while bundlers pass their own type.
        getBlockNumber(rpc.url, "") {
            pingRpc(index + 1)
        }
    }

    fun selectUrlType(blockChainUrlType: BlockChainUrlType) {
        setLoading(true)
        urlTypeState.value = blockChainUrlType
        // Only BUNDLER and RPC start a ping chain; any other type just updates the selection.
        if (blockChainUrlType == BlockChainUrlType.BUNDLER) {
            pingBundler(0)
        } else if (blockChainUrlType == BlockChainUrlType.RPC) {
            pingRpc(0)
        }
    }
    /**
     * Stored as the ping result for any URL whose block number request fails.
     */
    val unavailable = "Unavailable"
}
