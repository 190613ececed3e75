/*
 * Suspend task that ignores its scope and returns the WalletKeypair the wallet manager gives for
 * the password; any exception reaches the caller.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.WalletKeypair
import kotlinx.coroutines.CoroutineScope

internal class ConfirmPasswordKeypair(
    private val password: String
) : suspend (CoroutineScope) -> WalletKeypair {
    override suspend fun invoke(scope: CoroutineScope): WalletKeypair =
        getWalletManager().getKeypairByPassword(password)
}
