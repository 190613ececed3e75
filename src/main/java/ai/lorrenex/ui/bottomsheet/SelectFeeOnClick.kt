/*
 * Handles picking a fee token from a dropdown: it always collapses the menu and switches the fee
 * only for a different token.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel

import androidx.compose.runtime.MutableState

internal class SelectFeeOnClick(private val item: FixedTokenDTO,
                                private val assetDetailViewModel: AssetDetailViewModel,
                                private val sendCoinViewModel: SendCoinViewModel,
                                private val expanded: MutableState<Boolean>
) : () -> Unit
{
    override fun invoke()
    {
        // Collapsing comes first, so the menu closes even when the current token is picked again.
        expanded.value = false

        // A token counts as different if either its address or its symbol differs from feeToken,
        // so reselecting the current one never calls selectFee.
        if (item.address != assetDetailViewModel.feeToken.address || item.symbol != assetDetailViewModel.feeToken.symbol)
        {
            sendCoinViewModel.selectFee(item, assetDetailViewModel)
        }
    }
}
