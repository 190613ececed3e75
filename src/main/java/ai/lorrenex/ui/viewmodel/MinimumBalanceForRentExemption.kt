/*
 * Gates a send on the amount reaching a minimum lamport balance: the callback runs only when
 * lamports is known and the amount covers it.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import android.content.Context
import java.math.BigDecimal
import unnamed.AppLogger
import unnamed.DecimalFormatter

fun checkMinimumBalanceForRentExemption(
    amount: String,
    context: Context,
    callBack: () -> Unit,
    lamports: String?
) {
    // With no known minimum, neither the warning nor the callback happens.
    if (lamports == null) {
        return
    }
    // The amount is scaled by 10^9 to compare it with the lamports value
    val amountBigDecimal = BigDecimal(amount).multiply(BigDecimal.TEN.pow(9))
    // Example: amount "0.001" scales to 1000000, below "2039280", so the warning shows 0.00203928
    // and the callback is skipped.
    if (amountBigDecimal < BigDecimal(lamports)) {
        val lamportsStr = DecimalFormatter.format(
            BigDecimal(lamports).divide(BigDecimal.TEN.pow(9)),
            4,
            10
        )
        AppLogger.log(context.getString(R.string.sol_mini_balance_warn, lamportsStr))
        return
    }
    callBack()
}
