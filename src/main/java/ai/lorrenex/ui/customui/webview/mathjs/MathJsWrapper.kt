/*
 * Bridges a page in a MathWebView to the app. Page scripts reach a JavaScript interface named
 * LorreNex, requests arrive as JSON strings in handleMessage, and known method names are answered
 * with app, device or wallet data. Each answer is sent back by running mathwalletCallback in the
 * page, addressed to the id of the request kept in lastMessage.
 */
package ai.lorrenex.ui.customui.webview.mathjs

import ai.lorrenex.base.BaseActivity
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.LanguageLocale
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.local.dapp.AppInfo
import ai.lorrenex.data.local.dapp.MathPostMessage
import ai.lorrenex.data.local.dapp.WalletMessage
import ai.lorrenex.ui.customui.webview.MathWebView
import androidx.annotation.MainThread
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.JsMessageListener
import unnamed.JsWrapper
import unnamed.JsonUtil
import unnamed.LorreNexJsInterface

class MathJsWrapper<VM: BaseViewModel>(
    val activity: BaseActivity<VM>,
    val webView: MathWebView,
    val keystore: StableKeystore?,
    val locale: LanguageLocale?
) : JsWrapper, JsMessageListener {

    /**
     * Set before dispatch on every message; replies take their id from it and are dropped while it
     * is null.
     */
    private var lastMessage: MathPostMessage? = null
    val mathMethodName = "isMath"
    val appInfoMethodName = "getAppInfo"
    val currentWalletMethodName = "getCurrentWallet"
    val walletPickerMethodName = "walletPicker"

    init {
        webView.addJavascriptInterface(LorreNexJsInterface(this), "LorreNex")
    }

    override fun handleMessage(message: String) {
        // Parsing is outside the try, so a parse exception reaches the caller.
        lastMessage = Gson().fromJson(message, MathPostMessage::class.java)
        lastMessage?.let {

            try {
                val method = it.method
                if (method == mathMethodName) {
                    postResult("id", "1")
                } else if (method == appInfoMethodName) {
                    postResult(
                        "id",
                        Gson().toJson(
                            AppInfo(
                                version = AppUtils.getAppVersionName(),
                                deviceId = DeviceUtils.getUniqueDeviceId(),
                                language = locale?.languageCode()
                            )
                        )
                    )
                } else if (method == currentWalletMethodName) {
                    // Without a keystore no reply is posted; otherwise only the name is filled in
                    // and the other three fields are empty strings.
                    keystore?.let { ks ->
                        postResult(
                            "id",
                            JsonUtil.toJson(
                                WalletMessage(
                                    ks.name,
                                    "",
                                    "",
                                    ""
                                )
                            )
                        )
                    }
                } else if (method == walletPickerMethodName) {
                    showWalletPicker()
                }
            } catch (ignored: Throwable) {

            }
        }
    }

    fun showWalletPicker(){

    }

    @MainThread
    private fun postCallbackTask(error: String? = null, result: String? = null) {
        lastMessage?.let {
            // let captured the message before launch, so a newer request cannot change this
            // reply's id.
            GlobalScope.launch(Dispatchers.Main) {
                // error and result are inserted raw and must already be valid JavaScript; a null
                // prints as null. For id 7 and result 1 the script is
                // mathwalletCallback("7",null,1).
                val script = String.format(
                    "mathwalletCallback(%s,%s,%s)",
                    Gson().toJson(it.id.toString()), error, result
                )
                webView.evaluateJavascript(script, null)
            }
        }
    }

    private fun postResult(type: String, result: String) {
        // The error slot stays null, so every reply reads as success.
        postCallbackTask(result = result)
    }

}
