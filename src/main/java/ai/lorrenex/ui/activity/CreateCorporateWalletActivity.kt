/*
 * Shows a review screen for a chosen corporate wallet type and lets the user confirm it. The
 * activity reads the type from its launch intent into the view model. CreateCorporateWalletContent
 * reads it back, matches its chain and lists blockchain, team and manager above a confirm button
 * that calls uploadCorporateKey. While the view model reports loading visible, a password sheet is
 * also shown, and its biometric or typed-password success calls createCorporateWallet.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseTopBarLockActivity
import ai.lorrenex.config.StableConfig
import ai.lorrenex.data.bean.CorporateTypeRes
import ai.lorrenex.data.local.DoubleRowMsgContent
import ai.lorrenex.data.local.ImageMsgContent
import ai.lorrenex.data.local.MessageReviewItemData
import ai.lorrenex.data.local.TextMsgContent
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.customui.ButtonMaxWidth
import ai.lorrenex.ui.customui.MessageBaseItem
import ai.lorrenex.ui.customui.messageItemContentOne
import ai.lorrenex.ui.customui.messageItemContentThree
import ai.lorrenex.ui.customui.messageItemContentTwo
import ai.lorrenex.ui.viewmodel.CreateCorporateWalletViewModel
import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import unnamed.ClipboardHelper
import unnamed.KeystoreCipher

/**
 * The base activity is given the view model class, and the viewModel property and the mViewModel
 * argument of contentView are of that type.
 */
class CreateCorporateWalletActivity : BaseTopBarLockActivity<CreateCorporateWalletViewModel>(CreateCorporateWalletViewModel::class.java) {

    @Composable
    override fun activityTitle(): String {
        return stringResource(id = R.string.create_corporate_wallet)
    }

    override fun onActivityReady() {
        // With no bundle under this key, the view model's corporate type stays as it was; a bundle
        // without the parcelable passes null to onCorporateTypeChanged.
        intent.getBundleExtra("BUNDLE_CORPORATE_TYPE")?.let {
            val bean = it.getParcelable<CorporateTypeRes>("CORPORATE_TYPE")
            viewModel.onCorporateTypeChanged(bean)
        }

    }

    @Composable
    override fun contentView(mViewModel: CreateCorporateWalletViewModel) {
        CreateCorporateWalletContent()
        // The sheet is composed only while isLoadingVisible is true. Both success paths pass this
        // activity to createCorporateWallet: the biometric path uses the decrypted payment and
        // does nothing when the keystore holds no payment, and the password path uses the entered
        // text. Dismissing calls hideLoading.
        if (mViewModel.isLoadingVisible()) {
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

@Composable
fun CreateCorporateWalletContent() {
    // The view model comes from the hosting activity's store, so it is shared with other
    // activity-scoped lookups of the same class. Both casts throw if the context is not such an
    // activity.
    val mViewModel: CreateCorporateWalletViewModel =
        viewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity)
    val context = LocalContext.current as Activity
    val corporateKey = mViewModel.corporateType.value
    // Nothing is drawn when no type is set or when its chain_id matches none of allBlockChains;
    // find takes the first match.
    corporateKey ?: return
    val chain = StableConfig.instance.allBlockChains.find {
        it.chain_id == corporateKey.chain_id
    } ?: return
    // Rows appear in this order, and the manager row is 64.dp tall so that name and email fit on
    // two lines.
    val messageList = listOf(
        MessageReviewItemData(
            title = stringResource(id = R.string.blockchain),
            itemContent = ImageMsgContent(
                imageUrl = chain.logo, itemContent = chain.name
            )
        ), MessageReviewItemData(
            title = stringResource(id = R.string.team),
            itemContent = TextMsgContent(corporateKey.team)
        ), MessageReviewItemData(
            title = stringResource(id = R.string.manager), itemHeight = 64.dp,
            itemContent = DoubleRowMsgContent(
                topText = corporateKey.manager, bottomText = corporateKey.manager_email
            )
        )
    )
    Column(modifier = Modifier) {
        // weight(1f) gives the scrolling list the height left over, which keeps the confirm button
        // pinned below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {
            messageList.forEach { msg ->
                MessageBaseItem(title = msg.title, itemHeight = msg.itemHeight) {
                    // Each content type picks its matching row layout, and any other type draws an
                    // empty row.
                    when (val itemContent = msg.itemContent) {
                        is TextMsgContent -> {
                            messageItemContentOne(
                                itemContent = itemContent.text,
                                modifierSelf = it
                            )
                        }

                        is DoubleRowMsgContent -> {
                            messageItemContentTwo(
                                topText = itemContent.topText,
                                bottomText = itemContent.bottomText,
                                modifierSelf = it
                            )
                        }

                        is ImageMsgContent -> {
                            messageItemContentThree(
                                imageUrl = itemContent.imageUrl,
                                itemContent = itemContent.itemContent,
                                modifierSelf = it
                            )
                        }

                        else -> {}
                    }
                }
            }
        }
        // The activity context captured above is passed to the upload.
        ButtonMaxWidth(text = stringResource(id = R.string.confirm)) {
            mViewModel.uploadCorporateKey(context)
        }
    }
}
