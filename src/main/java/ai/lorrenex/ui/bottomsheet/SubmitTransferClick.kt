/*
 * Click handler that forwards the recipient address text, amount text and chosen gas to
 * sendCoinViewModel.submitTransfer, along with the activity and the asset detail view model.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel

import android.app.Activity

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class SubmitTransferClick(private val sendCoinViewModel: SendCoinViewModel,
                                   private val activity: Activity,
                                   private val selectGas: MutableState<GasPriceItem>,
                                   private val assetDetailViewModel: AssetDetailViewModel,
                                   private val inputAddress: MutableState<TextFieldValue>,
                                   private val inputValue: MutableState<TextFieldValue>
) : () -> Unit
{
    override fun invoke()
    {
        // All three states are read at click time, so the latest typed text and gas choice are
        // sent. Both texts go through raw, with no trimming, parsing or validation here.
        sendCoinViewModel.submitTransfer(activity, inputAddress.value.text, inputValue.value.text, selectGas.value, assetDetailViewModel)
    }
}
