/*
 * Sums raw token amounts across the wallet's token accounts, then stores the accounts and the
 * total on the send view model before calling back.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.solana.SolanaTokenAccounts
import java.math.BigInteger

fun sumTokenAccounts(
    sendViewModel: SendSolanaViewModel,
    callBack: () -> Unit,
    accounts: SolanaTokenAccounts
) {
    val finalAccounts = accounts.value!!.toMutableList()
    finalAccounts.sortWith(TokenAccountsComparator)
    sendViewModel.tokenAccounts = accounts
    var finalAmount = BigInteger.ZERO
    finalAccounts.forEach { accountsItem ->
        val balance =
            accountsItem.account?.data?.parsed?.info?.tokenAmount?.amount?.let {
                BigInteger(it)
            }
        // Every account's amount must be present, because the !! throws otherwise; with "300" and
        // "1200", tokenBalance becomes "1500".
        finalAmount = finalAmount.add(balance!!)
    }
    sendViewModel.tokenBalance = finalAmount.toString()
    callBack()
}
