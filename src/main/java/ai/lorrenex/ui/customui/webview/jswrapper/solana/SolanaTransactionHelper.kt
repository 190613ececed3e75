/*
 * Turns Solana sign requests from a web page into confirmation dialogs, signatures and replies on
 * the given WalletResponseListener. parseInstructions decodes a SolanaTransaction's instructions
 * into a JsonArray of type/data entries, using appendInstructionJson for the cases it lists
 * generically. The two show methods bind that array to a SolanaSignBottomSheetDialog. On confirm,
 * the dialog's callback fetches the keypair through WebViewModel and hands it to signMessage or
 * signAllMessages, which sign with TweetNaclFast and reply under the request id. The current
 * dialog is held in a field that dismissDialog clears.
 */
package ai.lorrenex.ui.customui.webview.jswrapper.solana

import ai.selbenex.utils.encryption.Base58
import ai.selbenex.utils.solana.core.TweetNaclFast
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.data.bean.BaseCoin
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.solana.SolanaByteReader
import ai.lorrenex.data.solana.SolanaTransaction
import ai.lorrenex.data.solana.instrustions.SolanaInstructionRaw
import ai.lorrenex.data.solana.instrustions.SolanaTransfer
import ai.lorrenex.ui.customui.dialog.solana.SolanaSignBottomSheetDialog
import ai.lorrenex.ui.viewmodel.WebViewModel
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.EncodingUtils
import unnamed.GsonUtils
import unnamed.LoadingDialogUtils
import unnamed.WalletActionCallback
import unnamed.WalletResponseListener

/**
 * The listener receives every reply, keyed by the request id passed into each public method. A
 * null keystore makes signAllMessages and both show methods return without doing anything.
 */
class SolanaTransactionHelper<VM : BaseViewModel>(
    val activity: BaseActivity<VM>,
    val webViewModel: WebViewModel,
    private val keystore: StableKeystore?,
    private val blockChainTable: BlockChainTable?,
    private val baseCoin: BaseCoin?,
    val solanaAddress: String,
    val listener: WalletResponseListener
) {
    private val tag = "SolanaTransactionHelper"
    private var transactionExtra = TransactionExtra()
    /**
     * Dialog created by the most recent show call; each call replaces it, and dismissDialog sets
     * it back to null.
     */
    var dialog: SolanaSignBottomSheetDialog? = null

    private var fee = "0.000005"


    /**
     * Signs the hex-decoded message with the Base58 secret key and replies with JSON of the form
     * {"signature": ...}, so callers must pass hex. TweetNaclFast's sign returns the 64-byte
     * signature followed by the message, so only the first 64 bytes are copied out. A null
     * privateKey throws at the !! before the listener is called.
     */
    fun signMessage(id: String, walletKeypair: WalletKeypair, unSignedMessage: String) {
        val privatekeyString = walletKeypair.privateKey
        val keypair =
            TweetNaclFast.Signature.keyPair_fromSecretKey(Base58.decode(privatekeyString!!))
        val sign = TweetNaclFast.Signature(keypair.publicKey, keypair.secretKey)
        val signature = sign.sign(EncodingUtils.hexToBytes(unSignedMessage))
        val signature64 = ByteArray(64)
        System.arraycopy(signature, 0, signature64, 0, signature64.size)
        val pubKey = String.format("{\"signature\":\"%s\"}", EncodingUtils.encodeBytes(signature64, false))
        listener.onSuccess(id, pubKey)
    }

    /**
     * Signs each message in order with one keypair and replies once with {"signatures": [...]},
     * keeping the input order; an empty list yields an empty array. Entries that are not hex
     * strings are treated as text: "hi" is signed as its UTF-8 bytes after a hex round trip. Hex
     * entries are signed as the bytes they decode to.
     */
    fun signAllMessages(id: String, wallet: WalletKeypair, unSignedMessages: ArrayList<String>) {
        if (keystore == null) return
        val privatekeyString = wallet.privateKey
        val keypair =
            TweetNaclFast.Signature.keyPair_fromSecretKey(Base58.decode(privatekeyString!!))
        val sign = TweetNaclFast.Signature(keypair.publicKey, keypair.secretKey)
        val resultList = arrayListOf<String>()
        val jsonArr = JsonArray();
        unSignedMessages.forEach {
            if (!EncodingUtils.isHexString(it)) {
                // plain text messages are hex-encoded before signing
                val signature = sign.sign(EncodingUtils.hexToBytes(EncodingUtils.toHexString(it.toByteArray())))
                val signature64 = ByteArray(64)
                System.arraycopy(signature, 0, signature64, 0, signature64.size)
                jsonArr.add(EncodingUtils.encodeBytes(signature64, false))
            } else {
                val signature = sign.sign(EncodingUtils.hexToBytes(it))
                val signature64 = ByteArray(64)
                System.arraycopy(signature, 0, signature64, 0, signature64.size)
                jsonArr.add(EncodingUtils.encodeBytes(signature64, false))
            }
        }
        val result = JsonObject()
        result.add("signatures", jsonArr)
        val json = GsonUtils.toJson(result)
        listener.onSuccess(id, GsonUtils.toJson(result))
        // Closes the persistent loading dialog that the confirm callback opened before calling
        // this method.
        LoadingDialogUtils.dismiss()
    }

    /**
     * Adds one generic entry to instructionListJson. Signer keys become owner1, owner2… and the
     * rest become pubkey1, pubkey2…, in key order. For example, keys [A signer, B, C signer] give
     * owner1=A, pubkey1=B, owner2=C. Raw data is added as hex. A null keyList throws at the !!.
     */
    fun appendInstructionJson(
        instructionListJson: JsonArray,
        keyList: List<SolanaTransaction.Keys>?,
        instruction: SolanaTransaction.Instructions,
        typeName: String? = null,
    ) {
        val obj = JsonObject()
        var ownerIndex = 1
        var pubkeyIndex = 1
        for (j in keyList!!.indices) {
            if (keyList[j].isSigner) {
                obj.addProperty("owner${ownerIndex}", keyList[j].pubkey)
                ownerIndex++
            } else {
                obj.addProperty("pubkey${pubkeyIndex}", keyList[j].pubkey)
                pubkeyIndex++
            }
        }
        if (instruction.data != null) {
            val data = (instruction.data as SolanaInstructionRaw).data
            obj.addProperty("data", EncodingUtils.toHexString(data!!))
        }
        val jsonObject = JsonObject()
        // With no typeName the entry is labelled Unknown Instruction. parseInstructions passes the
        // program id for unrecognised System and Token instructions and passes nothing for unknown
        // programs.
        jsonObject.addProperty("type", typeName ?: "Unknown Instruction")
        // The data field holds obj serialized to a JSON string rather than a nested object, the
        // same shape the other entries in parseInstructions use.
        jsonObject.addProperty("data", Gson().toJson(obj))
        // Null and empty ids both become an empty string, so the programId field is always
        // present.
        jsonObject.addProperty(
            "programId",
            if (!instruction.programId.isNullOrEmpty()) instruction.programId else ""
        )
        instructionListJson.add(jsonObject)
    }

    /**
     * Appends one JSON entry per instruction, in instruction order, choosing the decoder by
     * program id. A failure inside one instruction is caught for that instruction alone and
     * becomes an Unknown Instruction entry with empty data, so later instructions are still
     * listed. If the instruction list is null, the outer catch leaves jsonArray unchanged.
     */
    fun parseInstructions(
        unsigneSolanaTransaction: SolanaTransaction,
        jsonArray: JsonArray,
    ) {
        try {
            unsigneSolanaTransaction.instructions!!.forEach { instruction ->
                try {
                // Instructions whose data is not a SolanaInstructionRaw fail this cast and end in
                // the per-instruction catch.
                val data = (instruction.data as SolanaInstructionRaw).data
                val sr = SolanaByteReader(data)
                val keyList = instruction.keys
                // The four ids matched here are the well-known Solana System, SPL Token, Memo and
                // Associated Token Account program ids.
                when (instruction.programId) {
                    "11111111111111111111111111111111" -> {
                        // System instructions start with a 4-byte little-endian index. For index 2
                        // the lamport amount is the 8-byte little-endian value that follows at
                        // offset 4.
                        when (sr.getIntLE()) {
                            2 -> {
                                val lamports =
                                    SolanaByteReader((instruction.data as SolanaInstructionRaw).data, 4).getLongLE()
                                var from = ""
                                var to = ""
                                // Signer keys fill from and the others fill to. With more than one
                                // of either kind the last one wins, so [A signer, B] gives from=A
                                // and to=B.
                                for (j in keyList!!.indices) {
                                    if (keyList[j].isSigner) from = keyList[j].pubkey!!
                                    else to = keyList[j].pubkey!!
                                }
                                val solanaTransfer = SolanaTransfer(lamports, from, to)
                                val jsonObject = JsonObject()
                                jsonObject.addProperty("type", "Transfer")
                                jsonObject.addProperty("data", Gson().toJson(solanaTransfer))
                                jsonArray.add(jsonObject)
                            }
                            else -> {
                                // other system instructions are listed by program id
                                appendInstructionJson(
                                    jsonArray,
                                    keyList,
                                    instruction,
                                    instruction.programId
                                )
                            }
                        }
                    }
                    "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA" -> {
                        // Token instructions start with a one-byte tag. For tag 3 the 8-byte
                        // little-endian amount at offset 1 is added as lamports alongside the
                        // numbered keys.
                        when (sr.getUInt8LE().toInt()) {
                            3 -> {
                                val lamports =
                                    SolanaByteReader((instruction.data as SolanaInstructionRaw).data, 1).getLongLE()
                                val obj = JsonObject()
                                var ownerIndex = 1
                                var pubkeyIndex = 1
                                for (j in keyList!!.indices) {
                                    if (keyList[j].isSigner) {
                                        obj.addProperty("owner${ownerIndex}", keyList[j].pubkey)
                                        ownerIndex++
                                    } else {
                                        obj.addProperty("pubkey${pubkeyIndex}", keyList[j].pubkey)
                                        pubkeyIndex++
                                    }
                                }
                                val jsonObject = JsonObject()
                                obj.addProperty("lamports", lamports)
                                jsonObject.addProperty("type", "Token Program")
                                jsonObject.addProperty("data", Gson().toJson(obj))
                                jsonArray.add(jsonObject)
                            }
                            else -> {
                                // other token instructions are listed by program id
                                appendInstructionJson(
                                    jsonArray,
                                    keyList,
                                    instruction,
                                    instruction.programId
                                )
                            }
                        }
                    }
                    "Memo1UhkJRfHyvLMcVucJwxXeuD728EqVDDwQDxFMNo" -> {
                        // Memo entries list the keys the same way and add the memo bytes as text,
                        // converted through a hex round trip.
                        val obj = JsonObject()
                        var ownerIndex = 1
                        var pubkeyIndex = 1
                        for (j in keyList!!.indices) {
                            if (keyList[j].isSigner) {
                                obj.addProperty("owner${ownerIndex}", keyList[j].pubkey)
                                ownerIndex++
                            } else {
                                obj.addProperty("pubkey${pubkeyIndex}", keyList[j].pubkey)
                                pubkeyIndex++
                            }
                        }
                        val memo = (instruction.data as SolanaInstructionRaw).data
                        obj.addProperty("memo", EncodingUtils.hexToString(EncodingUtils.toHexString(memo!!)))

                        val jsonObject = JsonObject()
                        jsonObject.addProperty("type", "Memo Program")
                        jsonObject.addProperty("data", Gson().toJson(obj))
                        jsonArray.add(jsonObject)

                    }
                    "ATokenGPvbdGVxr1b2hvZbsiqW5xWH25efTNsLJA8knL" -> {
                        // Associated Token entries reuse the owner/pubkey numbering, add the raw
                        // data as hex and are labelled by type rather than by program id.
                        val obj = JsonObject()
                        var ownerIndex = 1
                        var pubkeyIndex = 1
                        for (j in keyList!!.indices) {
                            if (keyList[j].isSigner) {
                                obj.addProperty("owner${ownerIndex}", keyList[j].pubkey)
                                ownerIndex++
                            } else {
                                obj.addProperty("pubkey${pubkeyIndex}", keyList[j].pubkey)
                                pubkeyIndex++
                            }
                        }
                        if (instruction.data != null) {
                            val data = (instruction.data as SolanaInstructionRaw).data
                            obj.addProperty("data", EncodingUtils.toHexString(data!!))
                        }
                        val jsonObject = JsonObject()
                        jsonObject.addProperty("type", "Associated Token Program")
                        jsonObject.addProperty("data", Gson().toJson(obj))
                        jsonArray.add(jsonObject)
                    }
                    else -> {
                        //solana unknown contract add instruction to jsonObject
                        appendInstructionJson(jsonArray, keyList, instruction)
                    }
                }
                } catch (e: Exception) {
                    // an instruction that cannot be parsed is listed by program id
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("type", "Unknown Instruction")
                    jsonObject.addProperty("data", Gson().toJson(JsonObject()))
                    jsonObject.addProperty(
                        "programId",
                        if (!instruction.programId.isNullOrEmpty()) instruction.programId else ""
                    )
                    jsonArray.add(jsonObject)
                }
            }
        } catch (e: Exception) {
            // a transaction without instructions has nothing to list
        }
    }

    /**
     * Builds and shows the confirm dialog for a single message on the main thread, where Android
     * views must be created. The method returns before the dialog appears. transaction is the
     * JsonArray filled by parseInstructions.
     */
    fun showSolanaBottomMemoDialog(
        id: String,
        transaction: JsonArray,
        unSignedMessage: String
    ) {
        if (keystore == null) return
        GlobalScope.launch(Dispatchers.Main) {

            dialog = SolanaSignBottomSheetDialog(
                activity,
                solanaAddress = solanaAddress,
                keystore,
                object :
                    WalletActionCallback {
                    // Cancel closes the dialog and passes the dialog's error message to the page
                    // under the same id.
                    override fun onCancel(errorMsg: String) {
                        dismissDialog()
                        listener.onError(id, errorMsg)
                    }

                    override fun onConfirm() {
                        dismissDialog()
                        // The first lambda handles a failed keypair load by closing the loading
                        // dialog and replying with the failure message. The second lambda signs
                        // once the keypair arrives.
                        webViewModel.getWalletKeypair({
                            LoadingDialogUtils.dismiss()
                            listener.onError(id, it.message)
                        }) { wallet ->
                            LoadingDialogUtils.showPersistent()
                            // signMessage only decodes hex, so a text message is first turned into
                            // the hex of its bytes.
                            if (!EncodingUtils.isHexString(unSignedMessage)) {
                                signMessage(id, wallet, EncodingUtils.toHexString(unSignedMessage.toByteArray()))
                            } else {
                                signMessage(id, wallet, unSignedMessage)
                            }
                        }
                    }
                })
            // Instructions are bound before show, so the dialog opens already filled.
            dialog?.bindInstructions(transaction)
            // A finishing activity's window can no longer host a dialog, so showing is skipped
            // there; the dialog is still stored in the field.
            if (!activity.isFinishing) {
                dialog?.show()
            }
        }

    }

    /**
     * Same flow as showSolanaBottomMemoDialog for a batch: on confirm, signAllMessages signs all
     * messages together and dismisses the loading dialog itself. Cancel here reports the error
     * without calling dismissDialog.
     */
    fun showSolanaBottomMemoSignAllTransactionDialog(
        id: String,
        transaction: JsonArray,
        unSignedMessage: ArrayList<String>
    ) {
        if (keystore == null) return
        GlobalScope.launch(Dispatchers.Main) {
            dialog = SolanaSignBottomSheetDialog(
                activity,
                solanaAddress = solanaAddress,
                keystore,
                object :
                    WalletActionCallback {
                    override fun onCancel(errorMsg: String) {
                        listener.onError(id, errorMsg)
                    }

                    override fun onConfirm() {
                        dismissDialog()
                        webViewModel.getWalletKeypair({
                            LoadingDialogUtils.dismiss()
                            AppLogger.w(it.message)
                            listener.onError(id, it.message)
                        }) { wallet ->
                            LoadingDialogUtils.showPersistent();
                            signAllMessages(id, wallet, unSignedMessage)
                        }
                    }
                })
            dialog?.bindInstructions(transaction)
            if (!activity.isFinishing) {
                dialog?.show()
            }
        }
    }

    /**
     * Dismisses and forgets the dialog only when it is showing. A dialog that exists but is not
     * showing stays in the field.
     */
    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            dialog = null
        }
    }
}
