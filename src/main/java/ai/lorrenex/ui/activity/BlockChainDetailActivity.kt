package ai.lorrenex.ui.activity

import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.ui.viewmodel.BlockChainDetailViewModel
import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable

class BlockChainDetailActivity : BaseTopBarLockActivity<BlockChainDetailViewModel>(BlockChainDetailViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        // Throws unless the chain was set from the intent in onViewModelReady.
        val blockChainTable = viewModel.blockChainState.value!!

        return blockChainTable.name
    }

    override fun onViewModelReady() {
        super.onViewModelReady()
        // A missing bundle leaves this null, which makes activityTitle throw.
        viewModel.blockChainState.value = intent.getBundleExtra("BUNDLER_BLOCK_CHAIN")?.getParcelable<BlockChainTable>("BLOCK_CHAIN")

    }

    override fun onActivityReady() {
        // A missing extra passes null through.
        viewModel.pointsRes = intent.getBundleExtra("BUNDLE_WALLET_POINTS_DETAIL")?.getParcelable<PointsRes>("WALLET_POINTS_DETAIL")
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 102 replaces the chain; cancelled or other results are
        // ignored.
        if ( requestCode == 102 && resultCode == Activity.RESULT_OK) {
            data?.let {
                val blockChainTable : BlockChainTable? = it.getBundleExtra("BUNDLER_BLOCK_CHAIN")?.getParcelable("BLOCK_CHAIN")
                blockChainTable?.let { viewModel.setBlockChainTable(it) }
            }
        }
    }

    @Composable
    override fun contentView(mViewModel: BlockChainDetailViewModel) {
        BlockChainBundlerContent()
    }
}
