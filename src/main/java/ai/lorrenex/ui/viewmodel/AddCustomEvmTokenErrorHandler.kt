/*
 * Error callback that passes any Throwable straight to AppLogger.logError.
 */
package ai.lorrenex.ui.viewmodel

import unnamed.AppLogger

internal data object AddCustomEvmTokenErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) = AppLogger.logError(it)
}
