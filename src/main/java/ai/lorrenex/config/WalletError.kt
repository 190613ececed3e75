package ai.lorrenex.config

import ai.selbenex.network.AppException

/**
 * Wallet failures, each with its own code and message, thrown as [AppException].
 */
enum class WalletError(val code: Int, val message: String) {
    PASSWORD_ENCODE_ERROR(2001, "Password encryption failed"),
    PASSWORD_DECODE_ERROR(2002, "Password decryption failed"),
    INVAILD_PASSWORD(2003, "Invalid password"),
    MNEMONIC_ERROR(2004, "Invalid mnemonic"),
    GAS_PRICE_ERROR(2005, "Gas price error"),
    INVAILD_URL(2006, "Invalid URL"),
    URL_IS_EXIST(2007, "URL already exists");

    fun toException(): AppException = AppException(code, message)
}
