package ai.lorrenex.ui.viewmodel

import ai.lorrenex.data.solana.SolanaTokenAccounts
import java.math.BigDecimal

// Orders token accounts by amount, largest first
internal object TokenAccountsComparator : (SolanaTokenAccounts.TokenAccounts, SolanaTokenAccounts.TokenAccounts) -> Int {
    override fun invoke(a: SolanaTokenAccounts.TokenAccounts, b: SolanaTokenAccounts.TokenAccounts): Int {
        // Raw amounts compare as BigDecimal, so long integer strings keep full precision; a
        // missing amount throws.
        return if (
            BigDecimal(a.account?.data?.parsed?.info?.tokenAmount?.amount) >
            BigDecimal(b.account?.data?.parsed?.info?.tokenAmount?.amount)
        ) {
            -1
        } else {
            1
        }
    }
}
