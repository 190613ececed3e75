/*
 * Error callback that logs a throwable only when ErrorFilter deems it reportable.
 */
package ai.lorrenex.ui.viewmodel

import unnamed.AppLogger
import unnamed.ErrorFilter

internal object ResolveErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (ErrorFilter.isReportable(error)) {
            AppLogger.logError(error)
        }
    }
}
