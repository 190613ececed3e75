package ai.lorrenex.ui.viewmodel

import unnamed.AppLogger

/**
 * Logs only the throwable's message when a Solana request fails.
 */
internal object SolanaErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppLogger.log(it.message)
    }
}
