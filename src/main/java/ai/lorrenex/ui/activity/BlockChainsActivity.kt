/*
 * Hosts the blockchain list screen under a localized title and draws it with
 * BlockChainsActivityContent. On start it reads optional wallet points from the launching intent
 * into the view model, then loads the chains. It reloads the chains on the main thread whenever a
 * "BLOCK_CHAIN_OPEN" event arrives on the EventBus.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.viewmodel.BlockChainsViewModel

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BlockChainsActivity:BaseTopBarLockActivity<BlockChainsViewModel>(BlockChainsViewModel::class.java) {
    @Composable
    override fun contentView(mViewModel:BlockChainsViewModel) {
        BlockChainsActivityContent()
    }

    @Composable
    override fun activityTitle(): String {
        return stringResource(R.string.blockchains)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        if (eventData.key == "BLOCK_CHAIN_OPEN") {
            viewModel.reloadBlockChains()
        }
    }
    override fun onActivityReady() {
        val bundle = intent.getBundleExtra("BUNDLE_WALLET_POINTS_DETAIL")
        // If the bundle or its entry is missing, points stays null, and the list screen then opens
        // detail pages with an empty points bundle.
        viewModel.points = bundle?.getParcelable<PointsRes>("WALLET_POINTS_DETAIL")
        viewModel.reloadBlockChains()
    }
}
