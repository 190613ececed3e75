/*
 * Holds Compose state for a block chain list screen: reloadBlockChains refills the list from
 * StableConfig, then bumps refreshKey so that readers of that key see a change.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.dbtable.BlockChainTable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

class BlockChainsViewModel : BaseViewModel() {
    var selectedIndex = 0

    var points: PointsRes? = null

    // 刷新计数，每次刷新时递增
    val refreshKey = mutableIntStateOf(1)

    var blockChains: MutableState<MutableList<BlockChainTable>> = mutableStateOf(mutableListOf())


    // 重新加载区块链列表
    fun reloadBlockChains() {
        // The list is changed in place and never replaced, so blockChains keeps the same value and
        // its state does not signal the change; the refreshKey bump at the end is what does.
        blockChains.value.clear()
        val selectedChains = StableConfig.instance.getAllBlockChains()
        blockChains.value.addAll(selectedChains.toList())
        bumpRefreshKey()
    }

    /**
     * 刷新计数加一
     */
    fun bumpRefreshKey() {
        refreshKey.intValue += 1
    }
}
