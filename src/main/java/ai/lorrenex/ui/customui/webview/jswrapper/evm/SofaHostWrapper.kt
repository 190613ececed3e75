/*
 * Bridges an in-app web view's injected Ethereum provider to the wallet. The page posts JSON
 * messages with a name, id, payload and dapp through postMessage, which routes each one by name to
 * account, permission, signing, transaction, RPC or chain handling. Replies go back as
 * window.ethereum.sendResponse or sendError scripts keyed by the request id, run through
 * postCallbackTask. Signing and sending are handed to EvmTransactionHelper, whose listener feeds
 * its outcomes into sendResponse2 and sendError2; the init block builds that helper and loads the
 * address before any reply can use them.
 */
package ai.lorrenex.ui.customui.webview.jswrapper.evm

import ai.selbenex.utils.CommonUtil
import ai.lorrenex.R
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.evm.evmManager
import ai.lorrenex.constants.WebViewTag
import ai.lorrenex.data.bean.BaseCoin
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.ui.customui.webview.MathWebView
import ai.lorrenex.ui.viewmodel.WebViewModel

import android.text.TextUtils

import androidx.annotation.MainThread

import com.blankj.utilcode.util.ThreadUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject
import org.web3j.utils.Numeric

import unnamed.ClipboardHelper
import unnamed.DappCallback
import unnamed.EthWeb3JsInterface
import unnamed.EvmSignUtil
import unnamed.JsMessageHandler
import unnamed.JsonUtil
import unnamed.RpcClient
import unnamed.WalletResponseListener

/**
 * Although dappTable is nullable here, init dereferences it with !!, so a null table fails
 * construction.
 */
class SofaHostWrapper<VM : BaseViewModel>(private var activity: BaseActivity<VM>, private val webViewModel: WebViewModel, private val keystore: StableKeystore, dappTable: BlockChainTable?, coin: BaseCoin?, val webView: MathWebView) : JsMessageHandler, DappCallback {
    /**
     * Only set in init, so every account, permission and signing reply reuses the address loaded
     * at construction.
     */
    private var address: String = ""
    private var providerConfig = ""
    private var pendingId = ""

    val dappTable: BlockChainTable? = dappTable

    /**
     * Assigned in init; its listener routes every dialog outcome back through sendResponse2 or
     * sendError2.
     */
    private var transactionHandler: EvmTransactionHelper<VM>

    override fun postMessage(json: String) {
        // JSONObject throws on malformed input; the opt calls give "" or null for absent keys, so
        // id can be "".
        val jsono = JSONObject(json)
        val name = jsono.optString("name")
        val id = jsono.optString("id")
        val payload = jsono.optJSONObject("payload")
        val dapp = jsono.optJSONObject("dapp")
        val origin = dapp?.optString("origin")
        val icon = dapp?.optString("icon")

        // A missing payload gets an error reply for every name, requestAccounts included.
        if (payload == null) {
            sendErrorMessage(id, activity.getString(R.string.unknown_error))
            return
        }

        when (name) {
            "requestAccounts" -> {
                sendAccounts(id)
            }

            "signTypedMessage" -> {
                val rawO = JSONObject(payload.optString("raw"))
                val domain = rawO.optJSONObject("domain")
                val chainId = domain?.optString("chainId")

                // Without a dapp table the request returns here with no reply to the page.
                val currentTable = dappTable ?: return

                // Any exception inside is swallowed by runCatching and the page gets no reply.
                runCatching {
                    // typed data bound to another chain than the current one is rejected
                    if (chainId.isNullOrEmpty() || currentTable.chain_id == chainId) {
                        val message = payload.optString("data")
                        // Typed data passes false,false; personal messages pass true,false;
                        // signMessage is the only caller passing true as the second flag.
                        transactionHandler.showEvmSignBottomPopSimple(id, address, message, false, false)
                    } else {
                        ThreadUtils.runOnUiThread {
                            showInvalidChainError(activity, this, id)
                        }
                    }
                }
            }

            "signPersonalMessage" -> {
                val message = payload.optString("data")
                transactionHandler.showEvmSignBottomPopSimple(id, address, message, true, false)

            }

            "signMessage" -> {
                val message = payload.optString("data")
                // The first flag depends on the prefix: "hello" gives true, "0xdead" gives false.
                transactionHandler.showEvmSignBottomPopSimple(id, address, message, !message.startsWith("0x"), true)
            }

            "signTransaction" -> {
                pendingId = id
                // The free path is taken only when this web view's tag equals the claimPolygonWusd
                // tag; both paths get the same id, origin, icon, name and raw payload.
                val free = webViewModel.webTag == WebViewTag.claimPolygonWusd.tag
                if (free) {
                    transactionHandler.freeTransaction(id, origin, icon, "signTransaction", payload.toString())
                } else {
                    transactionHandler.sendAATransaction(id, origin, icon, "signTransaction", payload.toString())
                }
            }

            "ecRecover" -> {
                val signed = payload.optString("signature")
                val message = payload.optString("message")
                val address = EvmSignUtil.recoverAddress(message, signed)
                sendResponse2(id, address)
            }

            "rpcCall" -> {
                // The three lambdas are the RPC work, the failure handler and the success handler,
                // in that order.
                CommonUtil.createGlobalScopeLaunch({
                    RpcClient(dappTable?.rpcUrl).call(payload.toString(), Any::class.java)
                }, {
                    dispatchError(id, it.toString())
                }, {
                    // The result is re-serialized and parsed; e.g. {"result":"0x1"} replies with
                    // the quoted string "0x1", while an "error" member replies with its message.
                    val jsona = JsonUtil.toJson(it!!)
                    val jsonaa = JSONObject(jsona)
                    val errorObject = jsonaa.optJSONObject("error")
                    if (errorObject == null) {
                        dispatchResult(id, jsonaa.opt("result"))
                    } else {
                        dispatchError(id, errorObject.opt("message"))
                    }
                })
            }

            "watchAsset" -> {
                rejectUnsupported(id)
            }

            "switchEthereumChain" -> {
                val currentTable = dappTable ?: return
                runCatching {
                    // decodeQuantity turns "0x89" into 137, compared as "137"; an unparseable
                    // value throws and runCatching leaves the page without a reply.
                    val newChainId = Numeric.decodeQuantity(payload.optString("chainId")).toString()
                    if (TextUtils.equals(newChainId, currentTable.chain_id)) {
                        sendResponse2(id, "1")
                    } else {
                        ThreadUtils.runOnUiThread {
                            // On a chain mismatch the message is shown to the user and sent back
                            // to the page as an error for this id.
                            showNetworkSwitchError(this)
                            sendError2(id, activity.getString(R.string.network_error_switch))
                        }
                    }
                }
            }

            "addEthereumChain" -> {
                // Acknowledged with "1" without storing any chain.
                sendResponse2(id, "1")
            }

            "getPermissions", "requestPermissions" -> {
                sendPermissions(id, origin)
            }

            else -> {
                rejectUnsupported(id)
            }
        }
    }


    init {
        // Exposes this handler to page scripts as the ethWeb3 object.
        webView.addJavascriptInterface(EthWeb3JsInterface(this), "ethWeb3")
        address = evmManager.getAddress(keystore, dappTable)
        providerConfig = evmManager.getProviderConfig(keystore)
        transactionHandler = EvmTransactionHelper(activity, webViewModel, keystore, dappTable!!, coin, object : WalletResponseListener {
            override fun onError(id: String, errorMsg: String?) {
                sendError2(id, errorMsg)
            }

            override fun onSuccess(id: String, message: String?) {
                sendResponse2(id, message)
            }
        })
    }

    private fun sendAccounts(id: String) {
        // setAddress is posted first so the provider holds the address before the request
        // resolves.
        postCallbackTask("setAddress(\"$address\")")
        postCallbackTask("sendResponse(${jsId(id)},[\"$address\"])")
    }

    // numeric ids are passed through as numbers, anything else as a quoted string
    private fun jsId(id: String?): String {
        if (id == null) return "null"
        return if (id.toBigDecimalOrNull() != null) id else JSONObject.quote(id)
    }

    private fun sendPermissions(id: String, origin: String?) {
        // One eth_accounts permission restricted to the current address; a null origin becomes the
        // text "null", and date is the current epoch milliseconds as a string.
        val permissions = arrayOf(
            mapOf(
                Pair("caveats", arrayOf(mapOf(Pair("type", "restrictReturnedAccounts"), Pair("value", arrayOf(address))))),
                Pair("parentCapability", "eth_accounts"),
                Pair("invoker", "$origin"),
                Pair("id", id),
                Pair("date", System.currentTimeMillis().toString())
            )
        )
        val response = JsonUtil.toJson(permissions)
        // The serialized array is inserted unquoted so JS receives it as an array literal.
        val script = String.format("sendResponse(%s,%s)", jsId(id), response)
        postCallbackTask(script)
    }

    private fun rejectUnsupported(id: String) {
        val errorMsg = activity.getString(R.string.not_support_sign_error)
        // The message is shown to the user as well as returned to the page as an error.
        ClipboardHelper.show(errorMsg)
        sendErrorMessage(id, errorMsg)
    }

    // runs the callback on the page's window.ethereum object
    @MainThread
    fun postCallbackTask(script: String) {
        // Launches on the main dispatcher whatever the calling thread, so the script runs on a
        // later main-loop turn; the evaluation result is ignored.
        GlobalScope.launch(Dispatchers.Main) {
            webView.evaluateJavascript("window.ethereum.$script", null)
        }
    }

    override fun sendErrorMessage(id: String?, errorMsg: String?) {
        val script = String.format("sendError(%s,%s)", jsId(id), JSONObject.quote(errorMsg))
        postCallbackTask(script)
        // Every error reply also closes any open sign dialogs on the UI thread.
        activity.runOnUiThread { transactionHandler.dismissSignDialogs() }
    }

    /**
     * Non-string values are formatted raw into the script, so a JSONObject arrives as an object
     * literal and null as null.
     */
    override fun sendError2(id: String?, errorMsg: Any?) {
        if (errorMsg is String) {
            val script = String.format("sendError(%s,%s)", jsId(id), JSONObject.quote(errorMsg))
            postCallbackTask(script)
        } else {
            val script = String.format("sendError(%s,%s)", jsId(id), errorMsg)
            postCallbackTask(script)
        }
        activity.runOnUiThread { transactionHandler.dismissSignDialogs() }
    }

    override fun sendResponse2(id: String?, msg: Any?) {
        // Unlike the error paths, building and posting the reply also happens inside the UI-thread
        // block, followed by closing the dialogs.
        activity.runOnUiThread {
            if (msg is String) {
                val script = String.format("sendResponse(%s,%s)", jsId(id), JSONObject.quote(msg))
                postCallbackTask(script)
            } else {
                val script = String.format("sendResponse(%s,%s)", jsId(id), msg)
                postCallbackTask(script)
            }
            transactionHandler.dismissSignDialogs()
        }
    }

    /**
     * Used only for rpcCall replies, so it leaves sign dialogs open.
     */
    private fun dispatchError(id: String, args: Any) {
        if (args is String) {
            val script = String.format("sendError(%s,%s)", jsId(id), JSONObject.quote(args))
            postCallbackTask(script)
        } else {
            val script = String.format("sendError(%s,%s)", jsId(id), args)
            postCallbackTask(script)
        }
    }

    /**
     * A non-string result such as a number or a boolean is inserted as is, so JS receives 1 or
     * true rather than a string.
     */
    private fun dispatchResult(id: String, result: Any?) {
        if (result is String) {
            val script = String.format("sendResponse(%s,%s)", jsId(id), JSONObject.quote(result))
            postCallbackTask(script)
        } else {
            val script = String.format("sendResponse(%s,%s)", jsId(id), result)
            postCallbackTask(script)
        }
    }

    companion object {

        /**
         * Shows the invalid-chain message and sends it as the error for this id.
         */
        private fun showInvalidChainError(activity: BaseActivity<out BaseViewModel>, sofaHostWrapper: SofaHostWrapper<out BaseViewModel>, id: String) {
            val error = activity.getString(R.string.invalid_chainid)
            ClipboardHelper.show(error)
            sofaHostWrapper.sendError2(id, error)
        }

        /**
         * Only shows the message; the caller sends the error to the page itself.
         */
        private fun showNetworkSwitchError(sofaHostWrapper: SofaHostWrapper<out BaseViewModel>) {
            val error = sofaHostWrapper.activity.getString(R.string.network_error_switch)
            ClipboardHelper.show(error)
        }
    }
}
