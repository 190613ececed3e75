package unnamed

import kotlin.coroutines.cancellation.CancellationException

/**
 * Which errors are worth logging or reporting (a cancelled coroutine is not: it is how a
 * superseded request ends), and the display text of an error message.
 */
object ErrorFilter {
    fun shouldLog(error: Throwable): Boolean = error !is CancellationException
    fun shouldReport(error: Throwable): Boolean = shouldLog(error)
    fun isReportable(error: Throwable): Boolean = shouldLog(error)

    /** Drops a leading exception class name, e.g. "java.lang.IllegalStateException: x" gives "x". */
    fun filter(message: String): String =
        message.replaceFirst(Regex("^([a-zA-Z_$][\\w$]*\\.)+[\\w$]*(Exception|Error|Throwable): "), "")

    fun filterErrorMessage(message: String): String = filter(message)
}

/** Whether an error message says the fee could not be paid. */
object FeeErrorChecker {
    fun isInsufficientFee(message: String?): Boolean =
        message != null && (message.contains("AA21 didn't pay prefund") || message.contains("insufficient funds"))
}

typealias ErrorMessageChecker = FeeErrorChecker
