/*
 * Send button action that passes the recipient address text, the amount text and the chosen gas
 * option, along with the activity and asset view model, to
 * SendSolanaViewModel.toReviewSendActivityResolverAddress.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendSolanaViewModel
import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.jvm.internal.Lambda

private class SubmitSendAction(
    val sendSolanaViewModel: SendSolanaViewModel,
    val mActivity: Activity,
    val selectGas: MutableState<GasPriceItem>,
    val mViewModel: AssetDetailViewModel,
    val inputAddress: MutableState<TextFieldValue>,
    val inputValue: MutableState<TextFieldValue>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Values are read from the state holders at click time, so the latest edits are sent, and
        // the text goes on raw with no trimming or checks here.
        sendSolanaViewModel.toReviewSendActivityResolverAddress(
            mActivity,
            inputAddress.value.text,
            inputValue.value.text,
            selectGas.value,
            mViewModel
        )
    }
}
