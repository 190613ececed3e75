/*
 * Looks up the clipboard service from the application context on every copy, so no activity is
 * needed; the message methods only forward to AppLogger.
 */
package unnamed

import ai.lorrenex.config.App
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/** Copies text to the system clipboard; also reaches the message helpers of [AppLogger]. */
object ClipboardHelper {
    fun copy(text: String?) {
        val clipboard = App.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null text is copied as an empty string, and the new clip replaces whatever the
        // clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /**
     * copyText and copyToClipboard behave exactly like copy.
     */
    fun copyText(text: String?) = copy(text)

    fun copyToClipboard(text: String?) = copy(text)

    fun show(message: String?) = AppLogger.show(message)

    fun showToast(message: String?) = AppLogger.showToast(message)

    fun showMessage(message: String?) = AppLogger.showMessage(message)

    fun showError(message: String?) = AppLogger.showError(message)

    fun showException(throwable: Throwable) = AppLogger.showException(throwable)

    fun showSuccess(message: String?) = AppLogger.showSuccess(message)
}
