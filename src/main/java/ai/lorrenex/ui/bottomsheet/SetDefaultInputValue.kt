/*
 * Passes the selectGas state itself, not its value, to sendCoinViewModel.calculateRemainingBalance
 * together with the token's raw balance. It then rescales the result and hands it to
 * DecimalFormatter.format before storing it.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.ui.viewmodel.AssetDetailViewModel
import ai.lorrenex.ui.viewmodel.SendCoinViewModel

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import java.math.BigDecimal
import java.math.RoundingMode

import unnamed.DecimalFormatter

// Fills the amount field with the sendable balance, scaled down by the token's decimals.
internal class SetDefaultInputValue(private val sendCoinViewModel: SendCoinViewModel,
                                    private val tokenTable: TokenTable,
                                    private val selectGas: MutableState<GasPriceItem>,
                                    private val assetDetailViewModel: AssetDetailViewModel,
                                    private val inputValue: MutableState<TextFieldValue>
) : () -> Unit
{
    override fun invoke() {
        // Division keeps exactly decimals fraction digits and truncates with RoundingMode.DOWN, so
        // 1234567 with 6 decimals becomes 1.234567 and 0 decimals leaves a whole number. The state
        // is written directly, bypassing the InputValueFilter regex.
        inputValue.value = TextFieldValue(DecimalFormatter.format(
            BigDecimal(sendCoinViewModel.calculateRemainingBalance(tokenTable.balance, selectGas, assetDetailViewModel))
                .divide(BigDecimal.TEN.pow(tokenTable.decimals), tokenTable.decimals, RoundingMode.DOWN)))
    }
}
