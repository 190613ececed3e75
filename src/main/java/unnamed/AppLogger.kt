/*
 * The log methods write under one fixed tag and stay silent unless the jetpackMvvmLog flag is on,
 * with a null message logged as the text "null". The show methods only choose the display class,
 * its color and the fallback string resource passed along with the text. The several show names
 * and the type aliases all lead to the same few calls.
 */
package unnamed

import ai.lorrenex.R
import ai.lorrenex.ui.customui.sweettoast.TopToast
import ai.lorrenex.ui.customui.topsheet.TopMessage
import ai.selbenex.utils.jetpackMvvmLog
import android.util.Log
import androidx.annotation.StringRes

/**
 * Logging (gated by [jetpackMvvmLog]) and the user-visible messages: plain messages go to
 * [TopToast], errors and successes to the [TopMessage] top sheet.
 */
object AppLogger {
    private const val TAG = "LorreNex"

    fun log(message: String?) {
        if (jetpackMvvmLog) Log.d(TAG, message ?: "null")
    }

    fun logMessage(message: String) = log(message)

    fun w(message: String?) {
        if (jetpackMvvmLog) Log.w(TAG, message ?: "null")
    }

    fun logError(message: String?) {
        if (jetpackMvvmLog) Log.e(TAG, message ?: "null")
    }

    fun logError(throwable: Throwable) {
        // Attaches the stack trace, and uses toString() as the message when the throwable carries
        // none.
        if (jetpackMvvmLog) Log.e(TAG, throwable.message ?: throwable.toString(), throwable)
    }

    fun showToast(message: String?) =
        TopToast.showMessage(message, defaultToastColor, R.string.unknown_error)

    /**
     * Passes null text, so the resource id is the only content handed to TopToast.
     */
    fun showToast(@StringRes resId: Int) =
        TopToast.showMessage(null, defaultToastColor, resId)

    fun show(message: String?) = showToast(message)

    fun showMessage(message: String?) = showToast(message)

    fun showError(message: String?) =
        TopMessage.show(message, ColorPalette.peach, R.string.unknown_error)

    fun showError(throwable: Throwable) =
        TopMessage.showThrowable(throwable, ColorPalette.peach, R.string.unknown_error)

    fun showException(throwable: Throwable) = showError(throwable)

    fun showSuccess(message: String?) =
        TopMessage.show(message, ColorPalette.emerald, R.string.success)
}

/** The same messages under the names some callers use. */
typealias ToastUtil = AppLogger
/**
 * Each alias names this same object, so calls through any of them reach the same methods.
 */
typealias ToastUtils = AppLogger
typealias ToastHelper = AppLogger
typealias Toast = AppLogger
typealias MessageHelper = AppLogger
typealias MessageUtils = AppLogger
typealias ErrorMessageUtils = AppLogger

/**
 * "Saved".showToast() does the same as AppLogger.showToast("Saved").
 */
fun String.showToast() = AppLogger.showToast(this)
