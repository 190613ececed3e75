package ai.selbenex.network

/**
 * A failed request: errCode is the backend code (or a local one), errorMsg the text shown to the
 * user, errorLog the text kept for the log.
 */
class AppException(
    val errCode: Int,
    val errorMsg: String?,
    val errorLog: String? = errorMsg,
) : Exception(errorMsg)
