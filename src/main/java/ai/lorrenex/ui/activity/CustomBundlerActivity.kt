/*
 * Opens the custom bundler editor by copying the URL type and an optional blockchain from the
 * Intent into CustomBundlerViewModel, then rendering CustomBundlerView with that ViewModel.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.base.BaseLockActivity
import ai.lorrenex.data.local.BlockChainUrlType
import ai.lorrenex.ui.viewmodel.CustomBundlerViewModel
import androidx.compose.runtime.Composable

class CustomBundlerActivity :
    BaseLockActivity<CustomBundlerViewModel>(CustomBundlerViewModel::class.java) {

    override fun onActivityReady() {
        // The CUSTOM_URL_TYPE extra is required, and the cast throws if it is missing.
        viewModel.urlType.value =
            intent.getSerializableExtra("CUSTOM_URL_TYPE") as BlockChainUrlType
        // Uses the untyped getParcelable on every API level, and is null when the bundle or key is
        // absent.
        viewModel.blockChain = intent.getBundleExtra("BUNDLER_BLOCK_CHAIN")?.getParcelable("BLOCK_CHAIN")
    }

    @Composable
    override fun initView(mViewModel: CustomBundlerViewModel) {
        CustomBundlerView(mViewModel)
    }
}
