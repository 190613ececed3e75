/*
 * Bridges a WebView page and Solana signing for one keystore. The constructor resolves the wallet
 * address, exposes a SolanaInjecter to page scripts and builds a SolanaTransactionHelper whose
 * listener closes the loading dialog and answers the page. onMessage dispatches each JSON request
 * by method: signing requests become a JsonArray of display messages handed to the helper's
 * dialogs, while connect and disconnect are answered directly. Every answer goes through
 * resolveCallback or rejectCallback, which call solanaInjecterCallback(id, data, error) in the
 * page on the UI thread.
 */
package unnamed

import ai.lorrenex.R
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.solana.getSolanaManager
import ai.lorrenex.data.bean.BaseCoin
import ai.lorrenex.data.bean.MathExtensionBean
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.solana.SolanaByteReader
import ai.lorrenex.data.solana.SolanaTransaction
import ai.lorrenex.ui.customui.webview.jswrapper.solana.SolanaTransactionHelper
import ai.lorrenex.ui.viewmodel.WebViewModel
import android.text.TextUtils
import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * JS 桥接包装类，与 web 端 相互回调
 */
class SolanaJsWrapper<VM : BaseViewModel>(
    private val activity: BaseActivity<VM>,
    private val webViewModel: WebViewModel,
    private val keystore: StableKeystore?,
    private val blockChainTable: BlockChainTable?,
    coin: BaseCoin?,
    private val webView: WebView
) : JsMessageHandler, JsBridgeMarker {

    private val tag = "SolanaJsWrapper"


    /**
     * Id of the most recently parsed message, used by the signing handlers' error replies.
     */
    private var requestId: String = ""

    /**
     * Resolved once in init and returned to the page on connect.
     */
    private var solanaAddress: String = ""

    /**
     * Set once in init; callers use ?. so a null helper simply skips the dialog.
     */
    private var transactionHelper: SolanaTransactionHelper<VM>? = null

    //前端通知java的方法
    init {
        // The !! makes construction throw NullPointerException for a null keystore.
        solanaAddress = getSolanaManager().resolveAddress(keystore!!, blockChainTable)
        // Makes the bridge object visible to page scripts as the global solanaInjecter; per
        // WebView behaviour it appears after the next page load.
        webView.addJavascriptInterface(SolanaInjecter(this), "solanaInjecter")
        transactionHelper = SolanaTransactionHelper(
            activity,
            webViewModel,
            keystore,
            blockChainTable,
            coin,
            solanaAddress,
            object : WalletResponseListener {
                // Called by the helper once a request is done; closes the loading dialog, then
                // answers with the id the helper reports.
                override fun onSuccess(id: String, data: String?) {
                    LoadingDialogUtils.dismiss()
                    resolveCallback(id, data)
                }

                override fun onError(id: String, err: String?) {
                    LoadingDialogUtils.dismiss()
                    rejectCallback(id, err)
                }
            }
        )
    }

    /**
     * Each signing case parses the message a second time as a raw JsonObject to read payload;
     * unknown methods are ignored without a reply.
     */
    override fun onMessage(message: String) {
        try {
            // With no keystore every message is dropped without a reply.
            if (keystore == null) return
            val data: MathExtensionBean =
                Gson().fromJson<MathExtensionBean>(message, MathExtensionBean::class.java)
            requestId =  data.id
            when (data.method) {
                "signAllTransactions" -> {
                    try {
                        val payload = Gson().fromJson(message, JsonObject::class.java)
                            .getAsJsonObject("payload")

                        if (payload.has("transactions")) {

                            val transactions = payload.getAsJsonArray("transactions")

                            var signatures =
                                arrayListOf<String>()

                            var messages = JsonArray()
                            for (item in transactions) {
                                // Items without a data string are skipped entirely and add neither
                                // a signature nor a message.
                                item.asJsonObject.takeIf { it.has("data") }
                                    ?.run {
                                        get("data").asString
                                    }
                                    ?.also {
                                        // The unstripped hex string is kept, in transaction order.
                                        signatures.add(it)
                                        // 首字节低7位为0时去掉该字节
                                        var raw = if((it.substring(0, 2).toLong(16) and 0x7F) == 0.toLong()) it.substring(2) else it
                                        val solBytes = EncodingUtils.decodeHex(raw)
                                        // All transactions share one messages array, which the
                                        // single dialog below receives.
                                        val SolTx = SolanaTransaction().unpackTransaction(SolanaByteReader(solBytes))
                                        transactionHelper?.parseInstructions(SolTx, messages)
                                    }
                            }

                            // One dialog covers the whole batch; a payload without transactions
                            // gets no reply.
                            transactionHelper?.showSolanaBottomMemoSignAllTransactionDialog(
                                requestId, messages,
                                signatures
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        rejectCallback(requestId, e.message)
                    }
                }

                "signMessage" -> {
                    try {
                        val payload = Gson().fromJson(message, JsonObject::class.java)
                            .getAsJsonObject("payload")
                        // A payload without data gets no reply.
                        if (payload.has("data")) {
                            val data: String = payload.get("data").asString
                            // JsonObject.get returns null for a missing whatfor, so asString
                            // throws and the request is rejected.
                            val whatfor: String = payload.get("whatfor").asString
                            if (TextUtils.isEmpty(data)) {
                                rejectCallback(
                                    requestId,
                                    activity.getString(R.string.error_invalid_data)
                                )
                                return
                            }
                            val messages = JsonObject()
                            messages.addProperty("type", "SignMessage")

                            val dataJ = JsonObject()
                            // Shows whatfor when non-empty, otherwise the data; the helper still
                            // receives the raw data.
                            dataJ.addProperty(
                                "data", if (TextUtils.isEmpty(whatfor)) data else whatfor
                            )
                            messages.add("data", dataJ)

                            val messagesJA = JsonArray()
                            messagesJA.add(messages)

                            transactionHelper?.showSolanaBottomMemoDialog(requestId, messagesJA, data)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        rejectCallback(requestId, e.message)
                    }
                }

                "disconnect" -> {
                    // Disconnect is answered as a rejection with an empty error.
                    val id = data.id
                    activity.runOnUiThread {
                        rejectCallback(id, "")
                    }
                }

                "signTransaction" -> {
                    try {
                        val payload = Gson().fromJson(message, JsonObject::class.java)
                            .getAsJsonObject("payload")

                        // A payload without transaction gets no reply.
                        if (payload.has("transaction")) {
                            val tx = payload.getAsJsonObject("transaction")
                            var msg = ""
                            if (tx.has("data")) {
                                msg = tx.get("data").asString
                            }

                            // A supplied messages array is shown as is; otherwise the hex data is
                            // decoded and parsed as in signAllTransactions.
                            if (tx.has("messages")) {
                                val detail = tx.getAsJsonArray("messages")
                                transactionHelper?.showSolanaBottomMemoDialog(data.id, detail, msg)
                            } else {
                                // Rejecting short strings first keeps the two-digit first-byte
                                // check below from throwing.
                                if (TextUtils.isEmpty(msg) || msg.length < 2) {
                                    rejectCallback(requestId, activity.getString(R.string.error_invalid_data))
                                    return
                                }
                                var messages = JsonArray()
                                var raw = msg
                                if((msg.substring(0, 2).toLong(16) and 0x7F) == 0.toLong()) raw = msg.substring(2) // 首字节低7位为0时去掉该字节
                                val solByte = EncodingUtils.decodeHex(raw)
                                val hmm = SolanaTransaction().unpackTransaction(SolanaByteReader(solByte))
                                transactionHelper?.parseInstructions(hmm, messages)
                                // The dialog gets the original hex, not the stripped one.
                                transactionHelper?.showSolanaBottomMemoDialog(data.id, messages, msg)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        rejectCallback(requestId, e.message)
                    }
                }

                "connect" -> {
                    val id = data.id
                    activity.runOnUiThread {
                        // Produces {"publicKey":"<address>"} by plain formatting, without JSON
                        // escaping of the address.
                        val address = String.format("{\"publicKey\":\"%s\"}", solanaAddress)
                        resolveCallback(id, address)
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            // Failures outside the inner handlers, such as unparsable JSON, are only printed and
            // the page gets no callback.
            e.printStackTrace()
        }
    }

    //java 回调JS的方法。
    fun resolveCallback(id: String?, data: String?) {
        // Success reply: id and data as JSON strings, null as the third argument; the script
        // result is ignored.
        activity.runOnUiThread {
            webView.evaluateJavascript(

                String.format("solanaInjecterCallback(%s,%s,%s)", jsString(id), jsString(data), null),
                null
            )
        }
    }

    /**
     * Gson renders the value as a quoted, escaped string literal; since toString runs first, a
     * null becomes "null" in quotes, not JavaScript null.
     */
    private fun jsString(value: String?): String = Gson().toJson(value.toString())

    //java 回调JS的方法。
    fun rejectCallback(id: String?, err: String?) {
        // Mirrors resolveCallback with null data in the second position and the error in the
        // third.
        activity.runOnUiThread {
            webView.evaluateJavascript(
                String.format(
                   
                    "solanaInjecterCallback(%s,%s,%s)",
                    jsString(id),
                    null,
                    jsString(err)
                ),
                null
            )
        }
    }
}
