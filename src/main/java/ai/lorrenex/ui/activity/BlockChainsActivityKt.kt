/*
 * Builds the scrollable blockchain list from the view model's blockChains. Each chain becomes a
 * row with its logo, a fallback icon chosen by chain type, its name and an on/off hint. Tapping a
 * row starts BlockChainDetailActivity, passing the chain taken from StableConfig.allBlockChains at
 * that row's index together with any wallet points the view model holds.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.walletManager
import ai.lorrenex.data.local.stableitem.StableItemNetData
import ai.lorrenex.ui.customui.StableActivityItem
import ai.lorrenex.ui.viewmodel.BlockChainsViewModel

import android.app.Activity
import android.content.Intent

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun BlockChainsActivityContent() {
    val context = LocalContext.current
    val activity = context as Activity
    // The view model is scoped to the hosting ComponentActivity, so every caller using that owner
    // shares one instance, including the points and chain list it holds.
    val viewModel = viewModel(modelClass = BlockChainsViewModel::class.java, viewModelStoreOwner = LocalContext.current as ComponentActivity)

    // Recording the key keeps track of the last rendered one; every pass still builds the list.
    viewModel.selectedIndex = viewModel.refreshKey.intValue
    val list = viewModel.blockChains.value.mapIndexed { index, item ->
        StableItemNetData(
            itemIcon = item.logo,
            defaultIcon = walletManager.getIconForChainType(item.chain_type).chainLogo,
            itemName = item.name,
            itemHint = if (item.enable == 1) stringResource(R.string.on) else stringResource(
                R.string.off
            ),
        ) {
            val intent = Intent(activity, BlockChainDetailActivity::class.java)
            // The row position indexes StableConfig.allBlockChains, not blockChains; for example,
            // tapping the third row sends allBlockChains[2].
            val itemC = StableConfig.allBlockChains[index]
            val bundle = android.os.Bundle()
            bundle.putParcelable(
                "BLOCK_CHAIN",
                if (itemC.bundler_list == null) itemC.copy(bundler_list = listOf()) else itemC
            )
            intent.putExtra("BUNDLER_BLOCK_CHAIN", bundle)
            // bundle2 is attached whether or not points exist; it stays empty when points is null.
            val bundle2 = android.os.Bundle()
            viewModel.points?.apply {
                bundle2.putParcelable("WALLET_POINTS_DETAIL", this)
            }
            intent.putExtra("BUNDLE_WALLET_POINTS_DETAIL", bundle2)
            activity.startActivity(intent)
        }
    }
    Column(
        modifier = Modifier
            .verticalScroll(state = rememberScrollState())
    ) {
        list.forEach {
            StableActivityItem(stableItemData = it)
        }
    }
}
