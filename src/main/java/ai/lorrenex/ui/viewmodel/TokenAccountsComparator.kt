/*
 * Sorts Solana token accounts by their raw amount string parsed as BigDecimal, for use with
 * sortWith.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.solana.SolanaTokenAccounts
import java.math.BigDecimal

// Orders token accounts by amount, largest first
internal object TokenAccountsComparator : (SolanaTokenAccounts.TokenAccounts, SolanaTokenAccounts.TokenAccounts) -> Int {
    override fun invoke(a: SolanaTokenAccounts.TokenAccounts, b: SolanaTokenAccounts.TokenAccounts): Int {
        // Comparing b to a reverses natural order, so amounts "5" and "12" put 12 first.
        return BigDecimal(b.account?.data?.parsed?.info?.tokenAmount?.amount).compareTo(
            BigDecimal(a.account?.data?.parsed?.info?.tokenAmount?.amount)
        )
    }
}
