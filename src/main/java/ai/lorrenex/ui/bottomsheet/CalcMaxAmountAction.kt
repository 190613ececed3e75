/*
 * Click action that fills the amount field with a maximum sendable amount, which
 * SendSolanaViewModel.calcMaxAmount computes from the token's balance, the selected gas option and
 * the asset-detail view model.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendSolanaViewModel
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.jvm.internal.Lambda

private class CalcMaxAmountAction(
    val sendSolanaViewModel: SendSolanaViewModel,
    val tokenTable: TokenTable,
    val selectGas: MutableState<GasPriceItem>,
    val mViewModel: AssetDetailViewModel,
    val inputValue: MutableState<TextFieldValue>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // The result is assigned straight to the state holder, so it replaces any typed text
        // without passing the regex check that guards manual edits; selectGas goes in as the
        // holder, not its value.
        inputValue.value = TextFieldValue(
            sendSolanaViewModel.calcMaxAmount(
                tokenTable.balance,
                selectGas,
                mViewModel
            )
        )
    }
}
