package ai.selbenex.utils

/**
 * Top-level mutable flag, true by default; any caller in the process can switch it.
 */
var jetpackMvvmLog = true

/** Debug logging for the whole app; silent while [jetpackMvvmLog] is false. */
object LogUtils {
    private const val TAG = "JetpackMvvm"

    fun debugInfo(message: String?) = debugInfo(TAG, message)

    fun debugInfo(tag: String, message: String?) {
        if (jetpackMvvmLog) android.util.Log.d(tag, message ?: "null")
    }

}
