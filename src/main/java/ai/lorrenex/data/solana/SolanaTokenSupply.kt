/*
 * Holds a token supply value whose amount and decimals are both nullable strings.
 */
package ai.lorrenex.data.solana

class SolanaTokenSupply {
    var value: TokenSupply? = null

    class TokenSupply {
        var amount: String? = null

        var decimals: String? = null
    }
}
