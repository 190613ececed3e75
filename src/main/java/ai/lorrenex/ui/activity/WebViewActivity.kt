/*
 * Hosts web pages inside the app in a MathWebView and connects the page's browser callbacks to
 * Android features: file picking, microphone permission, pop-up windows, dialogs and external URL
 * schemes. Callers enter through the companion functions, which start the activity with a decoded
 * URL in the "WEB_URL" extra, or with an empty URL plus a saved WebView state held in a static
 * field. onActivityReady hands the extras to the view model. InitView then builds the WebView once
 * and either restores the saved state or loads the URL. Results from the system come back through
 * onActivityResult and onRequestPermissionsResult, which complete the page callbacks stored in the
 * mutable fields.
 */
package ai.lorrenex.ui.activity

import ai.lorrenex.R
import ai.lorrenex.base.BaseLockActivity
import ai.lorrenex.config.App
import ai.lorrenex.config.StableConfig
import ai.lorrenex.ui.bottomsheet.ConfirmPasswordBottomSheet
import ai.lorrenex.ui.customui.dialog.MessageDialog
import ai.lorrenex.ui.customui.webview.MathWebView
import ai.lorrenex.ui.viewmodel.WebViewModel
import ai.selbenex.utils.CommonUtil

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.net.URLDecoder
import java.nio.charset.StandardCharsets

import unnamed.ClipboardHelper
import unnamed.FxSystem
import unnamed.KeystoreCipher

/**
 * A lock-protected screen whose WebView, pending permission request and file callback live on the
 * activity, so that system result callbacks can reach them after the Compose callbacks have
 * returned.
 */
class WebViewActivity : BaseLockActivity<WebViewModel>(WebViewModel::class.java) {

    /**
     * Created lazily in InitView and kept for the activity's life; goBackOrFinish reads it, and a
     * null value makes Back simply finish.
     */
    var webView: MathWebView? = null
    /**
     * The page's microphone request, waiting for the runtime permission result; it is cleared once
     * it has been granted or denied.
     */
    var pendingPermissionRequest: PermissionRequest? = null
    /**
     * The page's file-chooser callback, waiting for the chooser result under request code 10000;
     * it is set to null after one delivery.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    companion object {
        /**
         * Static, so the state passed to restoreWeb outlives that call and can reach the next
         * instance's InitView.
         */
        private var pendingSavedState: Bundle? = null

        /** 创建并启动 WebViewActivity */
        fun start(context: Context, url: String) = loadUrl(context, url)

        fun loadUrl(context: Context, url: String) {
            if (StableConfig.currentBlockChain == null) {
                return
            }
            context.runIfAllowed {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("WEB_URL", URLDecoder.decode(url, StandardCharsets.UTF_8.toString()))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        /**
         * Corporate wallets get a message shown through ClipboardHelper.show and block is skipped;
         * every other keystore runs block at once.
         */
        fun Context.runIfAllowed(block: () -> Unit) {
            val keystore = StableConfig.keystore
            if (keystore.isCorporateWallet()) {
                ClipboardHelper.show(getString(R.string.the_corporate_wallet_does_not_support_dapp_operations))
            } else {
                block.invoke()
            }
        }

        /**
         * Sends an empty URL on purpose: InitView only restores pendingSavedState when the view
         * model's e() returns "", so loading a real URL takes priority.
         */
        fun restoreWeb(context: Context, savedInstanceState: Bundle?) {
            if (StableConfig.currentBlockChain == null) {
                return
            }
            context.runIfAllowed {
                pendingSavedState = savedInstanceState
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("WEB_URL", "")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Composable so the title is read during composition and recomposes with the view model.
     */
    @Composable
    fun activityTitle(): String {
        return viewModel.h()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 10000 is the code used when launching the chooser in InitView. A cancelled pick, or one
        // without a data string, sends null, and the callback is dropped afterwards so it cannot
        // be called twice.
        if (requestCode == 10000 && filePathCallback != null) {
            val dataString = data?.dataString
            val results = if (resultCode == RESULT_OK && dataString != null) {
                arrayOf(Uri.parse(dataString))
            } else {
                null
            }
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the first key-down is handled, so holding Back does not step through history
        // repeatedly; returning true keeps the system from finishing the activity as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.repeatCount == 0) {
            goBackOrFinish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 5502 is the code requestAudioCapturePermission uses. An empty grantResults array, as
        // when the dialog is interrupted, counts as a denial.
        if (requestCode == 5502) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pendingPermissionRequest?.let { request ->
                    request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                    pendingPermissionRequest = null
                }
            } else {
                pendingPermissionRequest?.let {
                    it.deny()
                    pendingPermissionRequest = null
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Steps back through the page history first and closes the screen only when there is nothing
     * left to go back to.
     */
    private fun goBackOrFinish() {
        val currentWebView = webView
        if (currentWebView != null && currentWebView.canGoBack()) {
            currentWebView.goBack()
        } else {
            finish()
        }
    }

    /**
     * When RECORD_AUDIO is already held, the pending page request is granted at once; otherwise
     * the answer comes later in onRequestPermissionsResult.
     */
    private fun requestAudioCapturePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 5502)
        } else {
            pendingPermissionRequest?.let { request ->
                request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                pendingPermissionRequest = null
            }
        }
    }

    /**
     * Hides the floating web window while this screen is open, then passes the non-blank extras
     * on. Remote WebView debugging is switched on only for debuggable builds.
     */
    override fun onActivityReady() {
        viewModel.j(this)
        FxSystem.getControl("FLOATING_WINDOW_WEB").hide()
        val url = intent.getStringExtra("WEB_URL")
        val webTag = intent.getStringExtra("WEB_TAG")
        if (!url.isNullOrBlank()) {
            viewModel.n(url)
        }
        if (!webTag.isNullOrBlank()) {
            viewModel.s(webTag)
        }
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    }

    @Composable
    override fun InitView(mViewModel: WebViewModel) {
        val activity = LocalContext.current as Activity
        if (!FxSystem.isInstalled("FLOATING_WINDOW_WEB")) {
            App.initWebFloatingWindow()
        }
        val progress = remember { mutableFloatStateOf(0f) }
        // The null check together with remember keeps one WebView across recompositions, and the
        // activity field lets non-Compose callbacks reach it.
        if (webView == null) {
            webView = remember {
                val newWebView = MathWebView(activity)
                newWebView.layoutParams = ViewGroup.LayoutParams(-1, -1)
                // Restores only when a saved state is waiting, e() returns "" and l() is false;
                // r(true) is then called. Any other case loads e() as a URL.
                if (pendingSavedState != null && mViewModel.e() == "" && !mViewModel.l()) {
                    val state = pendingSavedState
                    newWebView.restoreState(state!!)
                    mViewModel.r(true)
                } else {
                    newWebView.loadUrl(mViewModel.e())
                }
                // The lambdas are, in order: file chooser, progress, new window, alert, confirm,
                // received icon, permission request and console message. The alert confirms when
                // its negative action runs. The confirm dialog cancels on its positive action and
                // confirms on its negative one. Console messages are ignored.
                newWebView.setChromeListeners(
                    { filePicker ->
                        filePathCallback = filePicker
                        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "*/*"
                        }
                        val chooser = Intent.createChooser(intent, "File Chooser")
                        // The result returns in onActivityResult under 10000, where
                        // filePathCallback is completed.
                        startActivityForResult(chooser, 10000, Bundle())
                    },
                    { progressValue ->
                        progress.floatValue = progressValue.toFloat() / 100
                        // Progress arrives as 0–100 and is scaled for the bar, e.g. 45 becomes
                        // 0.45. A blank title is not passed to u().
                        newWebView.title?.takeIf { it.isNotBlank() }?.let { mViewModel.u(it) }
                    },
                    { _, createWindowMessage ->
                        val childWebView = WebView(activity)
                        // The child WebView never shows anything. Its first navigation is
                        // redirected into the main WebView, or to the browser for .apk links, and
                        // returning true stops the child from loading it.
                        val transport = createWindowMessage!!.obj as WebView.WebViewTransport
                        childWebView.webViewClient = object : WebViewClient() {
                            @Deprecated("Deprecated in Java")
                            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                                if (url.endsWith(".apk")) {
                                    CommonUtil.openByBrowserInActivity(activity, url)
                                } else {
                                    newWebView.loadUrl(url)
                                }
                                return true
                            }
                        }
                        transport.setWebView(childWebView)
                        // Sending the message back with the transport filled in completes the
                        // window creation that the page asked for.
                        createWindowMessage.sendToTarget()
                    },
                    { view, message, result ->
                        MessageDialog.show(
                            message = message ?: "",
                            negativeAction = { result?.confirm() }
                        )
                    },
                    { view, message, promptResult ->
                        MessageDialog.show(
                            message = message ?: "",
                            positiveAction = { promptResult?.cancel() },
                            negativeAction = { promptResult?.confirm() }
                        )
                    },
                    { icon ->
                        mViewModel.t(icon)
                    },
                    { request ->
                        if (request == null) {
                            return@setChromeListeners
                        }
                        // Only audio capture is supported; a request without it is denied
                        // outright, even if it asks for other resources too.
                        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE !in request.resources) {
                            request.deny()
                            return@setChromeListeners
                        }
                        pendingPermissionRequest = request
                        requestAudioCapturePermission()
                    },
                    { consoleMessage ->
                    })
                // Decides for every main-frame navigation. Returning true means this code handled
                // it, and any scheme not matched below is also swallowed with true, so it never
                // loads.
                newWebView.webViewClient = object : WebViewClient() {
                    @Deprecated("Deprecated in Java")
                    override fun shouldOverrideUrlLoading(view: WebView?, loadUrl: String?): Boolean {
                        return try {
                            // A null URL throws here, and the outer catch then returns false.
                            loadUrl!!
                            when {
                                // http and https are loaded explicitly in the same WebView; .apk
                                // downloads go to the browser instead.
                                loadUrl.startsWith("http:") || loadUrl.startsWith("https:") -> {
                                    if (loadUrl.endsWith(".apk")) {
                                        CommonUtil.openByBrowserInActivity(activity, loadUrl)
                                    } else {
                                        newWebView.loadUrl(loadUrl)
                                    }
                                    true
                                }

                                // Payment and messaging app schemes are handed to whatever app
                                // claims them through ACTION_VIEW.
                                loadUrl.startsWith("weixin://") || loadUrl.startsWith("alipays://") || loadUrl.startsWith("kakaolink://") -> {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(loadUrl))
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    activity.startActivity(intent)
                                    true
                                }

                                loadUrl.startsWith("mailto:") -> {
                                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(loadUrl))
                                    activity.startActivity(intent)
                                    true
                                }

                                loadUrl.startsWith("exampleapp://www.app.example/browser?url=") -> {
                                    val targetUrl = loadUrl.replace("exampleapp://www.app.example/browser?url=", "")
                                    try {
                                        val uri = Uri.parse(targetUrl)
                                        val launchIntent = Intent(Intent.ACTION_VIEW, uri)
                                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        activity.startActivity(launchIntent)
                                    } catch (ex: Exception) {
                                        ex.printStackTrace()
                                    }
                                    true
                                }

                                loadUrl.startsWith("tg:") -> {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(loadUrl))
                                    activity.startActivity(intent)
                                    true
                                }

                                else -> true
                            }
                        } catch (exception: Exception) {
                            // A failure to start an external app, such as no app handling the
                            // scheme, falls back to false, which lets the WebView attempt the URL
                            // itself.
                            false
                        }
                    }
                }
                newWebView
            }
        }
        val title = activityTitle()
        val currentWebView = webView!!
        // The progress value is read here, so every progress update recomposes the bar.
        ContentView(title, progress.floatValue, currentWebView, { goBackOrFinish() })
        // While m() is true, a bottom sheet asks for a password. A successful biometric check
        // decrypts the stored payment with passwordKey and passes it to d(); if no payment is
        // stored, nothing is passed. A typed password goes to d() directly, and dismissing the
        // sheet calls i().
        if (mViewModel.m()) {
            ConfirmPasswordBottomSheet(touchIdError = { ClipboardHelper.show(it) }, touchIdRight = {
                val keystore = StableConfig.keystore
                keystore.payment?.let { payment -> mViewModel.d(KeystoreCipher.decryptPayload(keystore.passwordKey, payment)) }
            }, dismissRequest = { mViewModel.i() }, confirmPassword = { result -> mViewModel.d(result) })
        }
        // Places MessageDialog's composable on this screen, which the alert and confirm callbacks
        // above show through MessageDialog.show.
        MessageDialog.MessageDialogContent()
    }
}
