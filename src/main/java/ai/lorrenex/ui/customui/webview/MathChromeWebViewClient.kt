/*
 * Forwards WebView chrome events to optional single-method listeners that the host assigns after
 * construction. These events are file choosing, JS alerts and prompts, load progress, new windows,
 * page icons, permission requests and console output. Each listener field starts null, and an
 * event with no listener is still reported to WebView as handled wherever the callback returns a
 * Boolean. Confirm, timeout and before-unload dialogs fall through to the base WebChromeClient. A
 * permission request is kept in pendingPermissionRequest until grantPendingPermission grants it or
 * WebView cancels it.
 */
package ai.lorrenex.ui.customui.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class MathChromeWebViewClient : WebChromeClient() {
    var onOpenFilePickerListener: FilePickerListener? = null
    var onProgressChangedListener: ProgressChangedListener? = null
    var onCreateViewListener: CreateWindowListener? = null
    var onJsAlertListener: JsAlertListener? = null
    var onJsPromptListener: JsPromptListener? = null
    var onReceivedIconListener: ReceivedIconListener? = null
    var onPermissionRequestListener: PermissionRequestListener? = null
    var onConsoleMessageListener: ConsoleMessageListener? = null
    /**
     * Holds at most one request, so a newer onPermissionRequest replaces an older one that was
     * never granted.
     */
    var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Grants exactly the resources the page asked for, then clears the field so a second call does
     * nothing; with nothing pending both steps are no-ops.
     */
    fun grantPendingPermission() {
        pendingPermissionRequest?.grant(pendingPermissionRequest?.resources)
        pendingPermissionRequest = null
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returning true tells WebView the app owns the chooser, so whoever receives
        // filePathCallback is the one expected to invoke it with the chosen URIs or null.
        val res: FilePickerListener = onOpenFilePickerListener ?: return true
        val fileChosenListener: ValueCallback<Array<Uri>> = filePathCallback
        res.onFileChosen(fileChosenListener)
        return true
    }

    override fun onJsPrompt(
        webView: WebView,
        url: String,
        message: String,
        defaultValue: String,
        jsPromptResult: JsPromptResult?
    ): Boolean {
        // A null result is not forwarded, yet true is still returned, so WebView shows no default
        // prompt dialog either way.
        if (jsPromptResult != null) {
            onJsPromptListener?.onJsPrompt2(webView, message, jsPromptResult)
        }
        return true
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult?): Boolean {
        // Same pattern as prompts: the listener gets the JsResult to confirm or cancel, and true
        // stops WebView's own alert dialog.
        if (result != null) {
            onJsAlertListener?.onJsAlert2(view, message, result)
        }
        return true
    }

    override fun onJsConfirm(webView: WebView, url: String, message: String, jsResult: JsResult): Boolean {
        return super.onJsConfirm(webView, url, message, jsResult)
    }

    override fun onJsTimeout(): Boolean {
        return super.onJsTimeout()
    }

    override fun onProgressChanged(
        webView: WebView,
        progress: Int
    ) {
        // The listener sees the 0 to 100 progress value before the base class handles it.
        onProgressChangedListener?.onProgressChanged2(progress)
        super.onProgressChanged(webView, progress)
    }

    override fun onCreateWindow(
        webView: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // Returning true means WebView waits for resultMsg to carry a new WebView, which the
        // listener must attach and send.
        val res: CreateWindowListener = onCreateViewListener ?: return true
        res.onCreateWindow2(webView, resultMsg)
        return true
    }

    override fun onReceivedIcon(
        view: WebView,
        icon: Bitmap
    ) {
        super.onReceivedIcon(view, icon)
        onReceivedIconListener?.onReceivedIcon2(icon)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Stored before notifying the listener, so the listener may call grantPendingPermission
        // right away from inside the callback.
        pendingPermissionRequest = request
        onPermissionRequestListener?.onPermissionRequest2(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
        // Clearing here keeps a later grantPendingPermission from acting on a request WebView has
        // already withdrawn.
        pendingPermissionRequest = null
        super.onPermissionRequestCanceled(request)
    }

    override fun onJsBeforeUnload(view: WebView, url: String, message: String, result: JsResult): Boolean =
        super.onJsBeforeUnload(view, url, message, result)

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Returning true marks the message as handled, so WebView does not log it by default.
        onConsoleMessageListener?.onConsoleMessage2(consoleMessage)
        return true
    }

    /**
     * These fun interfaces let callers pass lambdas for each listener.
     */
    fun interface CreateWindowListener {
        fun onCreateWindow2(view: WebView, resultMsg: Message)
    }

    fun interface FilePickerListener {
        fun onFileChosen(filePathCallback: ValueCallback<Array<Uri>>)
    }

    fun interface JsPromptListener {
        fun onJsPrompt2(webView: WebView, values: String, jsPromptResult: JsPromptResult?)
    }

    fun interface JsAlertListener {
        fun onJsAlert2(webView: WebView, message: String, result: JsResult?)
    }

    fun interface ProgressChangedListener {
        fun onProgressChanged2(progress: Int)
    }

    fun interface ReceivedIconListener {
        fun onReceivedIcon2(bitmap: Bitmap)
    }

    fun interface PermissionRequestListener {
        fun onPermissionRequest2(req: PermissionRequest)
    }

    fun interface ConsoleMessageListener {
        fun onConsoleMessage2(msg: ConsoleMessage)
    }
}
