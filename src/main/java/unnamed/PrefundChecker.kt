package unnamed

/**
 * Tells the EntryPoint's "AA21 didn't pay prefund" failure (the account cannot pay for the
 * operation) from other bundler errors.
 */
object PrefundChecker {
    fun isMissing(error: String?): Boolean {
        if (error.isNullOrEmpty()) {
            return false
        }
        return error.contains("AA21") || error.contains("didn't pay prefund", ignoreCase = true)
    }
}
