/*
 * Models token accounts. Each entry pairs a pubkey with an account holding lamports, an owner and
 * parsed info that names the mint and token amount.
 */
package ai.lorrenex.data.solana

class SolanaTokenAccounts {
    var value: MutableList<TokenAccounts>? = null

    class TokenAccounts {
        var pubkey: String? = null

        var account: TokenAccount? = null
        /**
         * Starts false for every entry until set.
         */
        var isSelected = false //是否已选中
    }

    class TokenAccount {
        var data: Data? = null

        var isExecutable = false

        var lamports: Long = 0

        var owner: String? = null
    }

    class Data {
        var parsed: Parsed? = null
    }

    class Parsed {
        var info: AccountInfo? = null
    }

    class AccountInfo {
        var mint: String? = null

        var tokenAmount: TokenAmount? = null
    }

    class TokenAmount {
        /**
         * Kept as a string, while decimals beside it is an Int.
         */
        var amount: String? = null

        var decimals = 0
    }
}
