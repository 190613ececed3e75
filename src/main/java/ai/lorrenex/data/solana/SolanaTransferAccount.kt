/*
 * Holds an account's public key and an amount, both as nullable strings.
 */
package ai.lorrenex.data.solana

import androidx.compose.runtime.internal.StabilityInferred
import java.io.Serializable

@StabilityInferred(parameters = 0)
class SolanaTransferAccount : Serializable {
    var pubkey: String? = null

    var amount: String? = null
}
