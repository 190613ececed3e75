package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.ext.async
import ai.lorrenex.ui.activity.WebViewActivity
import ai.lorrenex.ui.customui.webview.MathWebView
import ai.lorrenex.ui.customui.webview.jswrapper.evm.SofaHostWrapper
import ai.lorrenex.ui.customui.webview.mathjs.MathJsWrapper
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.mutableStateOf
import unnamed.FxSystem
import unnamed.SolanaJsWrapper

/**
 * State of the dApp browser: the page's url, tag, title and icon, the JS bridges of its WebView,
 * and the password prompt that dApp signing waits on.
 */
class WebViewModel : BaseViewModel() {

    companion object {
        /** The page minimized to the floating window (o), for WebViewActivity.restoreWeb. */
        var floatingWebState: Bundle? = null
    }

    private var url = ""

    /** The WEB_TAG the page was opened with, e.g. WebViewTag.claimPolygonWusd.tag. */
    var webTag = ""
        private set

    private val title = mutableStateOf("")
    private var icon: Bitmap? = null
    private var restored = false

    /** The WebView whose bridges k added. */
    private var bridgedWebView: WebView? = null

    private val showPassword = mutableStateOf(false)
    private var keypairRequest: Pair<(Throwable) -> Unit, (WalletKeypair) -> Unit>? = null

    /** The page title shown in the top bar. */
    fun h(): String = title.value

    fun u(pageTitle: String) {
        title.value = pageTitle
    }

    fun t(pageIcon: Bitmap) {
        icon = pageIcon
    }

    /** Titles the browser with the app's name until the page reports its own title. */
    fun j(activity: Activity) {
        if (title.value.isBlank()) {
            title.value = activity.getString(R.string.app_name)
        }
    }

    override fun onCleared() {
        bridgedWebView = null
    }

    /** The url to load; "" when the page is restored from the floating window. */
    fun e(): String = url

    fun n(url: String) {
        this.url = url
    }

    fun s(webTag: String) {
        this.webTag = webTag
    }

    /** Whether the saved page has been restored into the WebView. */
    fun l(): Boolean = restored

    fun r(restored: Boolean) {
        this.restored = restored
    }

    /**
     * Adds the page bridges to webView: `ethWeb3` (EVM), `solanaInjecter` (Solana) and `LorreNex`
     * (app info); each wrapper adds its own JavaScript interface. Once per WebView.
     */
    fun k(activity: WebViewActivity, webView: MathWebView) {
        if (bridgedWebView === webView) return
        bridgedWebView = webView
        val keystore = StableConfig.keystore
        val chain = StableConfig.currentBlockChain
        val coin = StableConfig.getCurrency()
        SofaHostWrapper(activity, this, keystore, chain, coin, webView)
        SolanaJsWrapper(activity, this, keystore, chain, coin, webView)
        MathJsWrapper(activity, webView, keystore, StableConfig.getLanguage())
    }

    /**
     * Minimizes the page to the floating window: keeps the WebView's state in [floatingWebState],
     * shows the window with the page's title and icon, and closes the browser.
     */
    fun o(activity: Activity, url: String, webView: WebView) {
        val state = Bundle()
        webView.saveState(state)
        floatingWebState = state
        val control = FxSystem.getControl("FLOATING_WINDOW_WEB")
        control.show()
        control.component.getContainerView()?.let { floatingView ->
            floatingView.findViewById<TextView>(R.id.web_title_tv)?.text = title.value.ifBlank { url }
            icon?.let { floatingView.findViewById<ImageView>(R.id.dapp_logo_iv)?.setImageBitmap(it) }
        }
        activity.finish()
    }

    /** Whether the password prompt is up. */
    fun m(): Boolean = showPassword.value

    /**
     * Asks for the password; onSuccess gets the wallet keypair it opens, onError the failure or
     * the prompt's dismissal.
     */
    fun loadWalletKeypair(onError: (Throwable) -> Unit, onSuccess: (WalletKeypair) -> Unit) {
        keypairRequest?.first?.invoke(Exception("cancel"))
        keypairRequest = Pair(onError, onSuccess)
        showPassword.value = true
    }

    fun getWalletKeypair(onError: (Throwable) -> Unit, onSuccess: (WalletKeypair) -> Unit) =
        loadWalletKeypair(onError, onSuccess)

    /** The password entered (or the stored one after a fingerprint): opens the keypair. */
    fun d(password: String) {
        showPassword.value = false
        val (onError, onSuccess) = keypairRequest ?: return
        keypairRequest = null
        async(
            block = { getWalletManager().getKeypairByPassword(password) },
            error = onError,
            isShowLoading = true,
        ) { onSuccess(it) }
    }

    /** The prompt was dismissed without a password. */
    fun i() {
        showPassword.value = false
        val (onError, _) = keypairRequest ?: return
        keypairRequest = null
        onError(Exception("cancel"))
    }
}
