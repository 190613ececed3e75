package ai.lorrenex.ui.viewmodel

import unnamed.AppLogger

/**
 * Logs only the throwable's message when a new-address lookup fails.
 */
internal object NewAddressErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        AppLogger.log(it.message)
    }
}
