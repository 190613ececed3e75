package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseLockActivity
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinCorporateViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel
import ai.lorrenex.ui.viewmodel.SendSolanaViewModel
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ActivityUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ClipboardHelper

/**
 * Hosts the send flows for EVM (plain and corporate wallets) and Solana, and reacts to their
 * completion events.
 */
class AssetDetailActivity : BaseLockActivity<AssetDetailViewModel>(AssetDetailViewModel::class.java) {

    @Composable
    override fun InitView(mViewModel: AssetDetailViewModel) {
        AssetDetailScreen()
        CheckDemoAccountDialog.CheckDemoAccountDialogContent()
    }

    /**
     * Each send ViewModel is created on first use and scoped to this activity, so it keeps its
     * state across recompositions.
     */
    val sendCoinViewModel by lazy {
        ViewModelProvider(this@AssetDetailActivity)[SendCoinViewModel::class.java]
    }
    val corporateViewModel by lazy {
        ViewModelProvider(this@AssetDetailActivity)[SendCoinCorporateViewModel::class.java]
    }
    val solanaViewModel by lazy {
        ViewModelProvider(this@AssetDetailActivity)[SendSolanaViewModel::class.java]
    }

    /**
     * Delivered on the main thread, so ViewModel state can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventSetPointData(point: PointsRes) {
        sendCoinViewModel.onPointsLoaded(point, viewModel)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initEventData(eventData: EventKeyData) {
        // Only this key is handled; all other events are ignored.
        if (eventData.key == "TRANSACTION_SUCCESS") {
            // Reloads the asset data first. Chains other than EVM and Solana get only this
            // refresh.
            viewModel.refresh()
            val chainType = StableConfig.getCurrentBlockChain()?.chain_type
            when (chainType) {
                BlockChainTypes.EVM.getChainType() -> {
                    // The corporate flow only closes its dialog; the regular flow also stops
                    // loading and reloads points.
                    if (viewModel.isCorporateWallet2()) {
                        corporateViewModel.dismissDialog()
                    } else {
                        sendCoinViewModel.setLoading(false)
                        sendCoinViewModel.fetchWalletPoints(viewModel)
                    }
                }

                BlockChainTypes.SOLANA.getChainType() -> {
                    solanaViewModel.resetSendState()
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or missing data leaves the amount unchanged; a result without text sets
        // it to an empty string.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            data?.let { it ->
                viewModel.displayAmount.value = it.getStringExtra("INTENT_SCAN") ?: ""
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Open the scanner; its result comes back with request code 101
        if (requestCode == 5501) {
            ActivityUtils.startActivityForResult(this, ScanActivity::class.java, 101)
        }
    }

    override fun onResume() {
        super.onResume()
        // A toast appears only when the trigger is non-zero and differs from the page limit.
        if (viewModel.refreshTrigger.intValue != 0) {
            if (viewModel.refreshTrigger.intValue != viewModel.pageLimit) {
                if (StableConfig.getKeystore().isCorporateWallet()) {
                    ClipboardHelper.showToast(getString(R.string.sent_corporate_successfully))
                } else {
                    ClipboardHelper.showToast(getString(R.string.sent_successfully))
                }
            }
        }
    }

    override fun onActivityReady() {
        var token: TokenTable?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            token = intent.getBundleExtra("BUNDLE_TOKEN")?.getParcelable(
                "TOKEN", TokenTable::class.java
            )
        } else {
            token = intent.getBundleExtra("BUNDLE_TOKEN")
                ?.getParcelable("TOKEN")
        }
        // Points may be absent; null is passed on as is.
        val points = intent.getBundleExtra("BUNDLE_WALLET_POINTS_DETAIL")
            ?.getParcelable<PointsRes>(
                "WALLET_POINTS_DETAIL"
            )

        sendCoinViewModel.onPointsLoaded(points, viewModel)
        // Throws if the launching intent carries no token bundle, so callers must always supply
        // BUNDLE_TOKEN/TOKEN.
        viewModel.token = token!!
    }
}
