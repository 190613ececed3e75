package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.CorporateTypeRes
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.viewmodel.CreateCorporateWalletViewModel
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import unnamed.ClipboardHelper
import unnamed.KeystoreCipher

class CreateCorporateWalletActivity : BaseTopBarLockActivity<CreateCorporateWalletViewModel>(CreateCorporateWalletViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        return stringResource(id = R.string.create_corporate_wallet)
    }

    override fun onActivityReady() {
        // With no bundle nothing is set, but a bundle without the parcelable passes null to the
        // view model.
        intent.getBundleExtra("BUNDLE_CORPORATE_TYPE")?.let {
            val bean = it.getParcelable<CorporateTypeRes>("CORPORATE_TYPE")
            viewModel.onCorporateTypeChanged(bean)
        }

    }

    @Composable
    override fun contentView(mViewModel: CreateCorporateWalletViewModel) {
        CreateCorporateWalletContent()
        // The password sheet shows only while the view model reports loading, and dismissing it
        // clears loading, which removes the sheet.
        if (mViewModel.isLoadingVisible()) {
            // Confirm does nothing when the keystore holds no stored payment. Submit passes the
            // value from the sheet straight to wallet creation.
            ConfirmPasswordBottomSheet(
                touchIdRight = {
                    // Decrypts the stored payment with the keystore's password key
                    val keystore = StableConfig.getKeystore()
                    keystore.payment?.let { key ->
                        mViewModel.createCorporateWallet(KeystoreCipher.decryptPayload(keystore.passwordKey, key), this)
                    }
                },
                confirmPassword = {
                    mViewModel.createCorporateWallet(it, this)
                },
                dismissRequest = {
                    mViewModel.hideLoading()
                },
                touchIdError = {
                    ClipboardHelper.copy(it)
                })
        }
    }
}
