/*
 * Error handler that logs only a throwable's message, without its stack trace.
 */
package ai.lorrenex.ui.viewmodel

import unnamed.AppLogger

internal val splAddressErrorLogger: (Throwable) -> Unit = { error ->
    AppLogger.log(error.message)
}
