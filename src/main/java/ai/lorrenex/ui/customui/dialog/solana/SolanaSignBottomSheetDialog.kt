/*
 * Builds a bottom sheet that lists a dapp's Solana instructions before signing: the constructor
 * inflates the layout, wires the list to a DappMemoBottomAdapter and the buttons to the callback,
 * and bindInstructions later turns a JSON array into DappMemoBean rows for that adapter. Each
 * instruction gets a label from its type, or from its programId when the type is missing or reads
 * as unknown, plus its data as text.
 */
package ai.lorrenex.ui.customui.dialog.solana

import ai.lorrenex.R
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.solana.DappMemoBean

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray

import unnamed.WalletActionCallback

/**
 * Shows a dapp's Solana instructions for approval. Sign reports onConfirm, and Cancel, back or an
 * outside tap report onCancel("cancel").
 */
class SolanaSignBottomSheetDialog(
    val ctext: Context,
    private val solanaAddress: String,
    private val walletKeystore: StableKeystore,
    private val callBackListener: WalletActionCallback
) : BottomSheetDialog(ctext, R.style.BottomSheetEdit) {

    private var warningView: TextView
    private val TAG = "SolanaSignBottomSheetDi"
    private var adapter: DappMemoBottomAdapter

    init {
        val view =
            LayoutInflater.from(ctext).inflate(R.layout.dialog_sign_solana_bottom, null, false)
        // Starts empty; rows arrive only through bindInstructions.
        adapter = DappMemoBottomAdapter(null)

        view.findViewById<RecyclerView>(R.id.sign_bottom_wallet_content_rlv)!!.apply {
            layoutManager = LinearLayoutManager(this@SolanaSignBottomSheetDialog.context)
            // Qualified because inside apply a bare adapter would name the RecyclerView's own
            // property.
            adapter = this@SolanaSignBottomSheetDialog.adapter
        }
        view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_name_tv)!!.apply {
            text = "SolanaWallet"
        }
        view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_cancle_tv)!!.apply {
            setOnClickListener {
                // dismiss() does not fire the cancel listener set below, so onCancel is reported
                // once for this button.
                dismiss()
                callBackListener.onCancel("cancel")
            }
        }
        view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_address_tv)!!.apply {
            text = solanaAddress
        }

        warningView = view.findViewById<TextView>(R.id.solana_warning_tv)!!

        view.findViewById<AppCompatButton>(R.id.sign_bottom_sign_btn)!!.apply {
            setOnClickListener {
                // The sheet stays open after Sign; nothing here dismisses it.
                callBackListener.onConfirm()
            }
        }
        setOnCancelListener {
            callBackListener.onCancel("cancel")
        }
        setContentView(view)
    }


    /**
     * Replaces the list with one row per instruction; a null array changes nothing, and any
     * failure, such as an element that is not a JSON object, is caught below before setBeans runs,
     * so the previous rows stay.
     */
    fun bindInstructions(instructionsArray: JsonArray?) {
        try {
            if (instructionsArray != null) {
                val beans = arrayListOf<DappMemoBean>()
                for (element in instructionsArray) {
                    val obj = element.asJsonObject
                    var valueType = ""
                    if (obj.has("type")) {
                        valueType = obj.get("type").asString
                    } else {
                        valueType = "Unknown instruction"
                    }
                    // Compared without case, so a missing type and a type such as unknown
                    // instruction both try the programId lookup.
                    if (valueType.lowercase() == "Unknown instruction".lowercase()) {
                        // A missing or non-primitive programId leaves the label as the type text,
                        // e.g. Unknown instruction.
                        val programid = obj.get("programId")?.takeIf { it.isJsonPrimitive }?.asString
                        if (programid != null) {
                            val realValue = programid
                            // Well-known Solana program ids get a readable name
                            when (realValue) {
                                "11111111111111111111111111111111" -> {
                                    valueType = "Transfer"
                                }

                                "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA" -> {
                                    valueType = "Token Program"
                                }

                                "Memo1UhkJRfHyvLMcVucJwxXeuD728EqVDDwQDxFMNo" -> {
                                    valueType = "Memo Program"
                                }

                                "ATokenGPvbdGVxr1b2hvZbsiqW5xWH25efTNsLJA8knL" -> {
                                    valueType = "Associated Token Program"
                                }

                                else -> {
                                    // Any other program id is shown as the raw id string.
                                    valueType = programid ?: ""
                                }
                            }
                        }
                    }
                    val bean = DappMemoBean(valueType)
                    try {
                        if (obj.has("data")) {
                            // asString also accepts numbers and booleans, so data 5 becomes the
                            // text 5.
                            val dataParmas = obj.get("data").asString
                            bean.parmas = dataParmas
                        }
                    } catch (ex: Exception) {
                        // "data" is not a string (an object, array or null)
                        if (obj.has("data")) {
                            // Any such value is shown as its JSON text.
                            val obj2 = obj.get("data")
                            // For example data {"a":1} is stored as the text {"a":1}, and a JSON
                            // null as null.
                            val data = Gson().toJson(obj2)
                            bean.parmas = data
                        }
                    }
                    beans.add(bean)
                }
                adapter.setBeans(beans)
            }
        } catch (e: Throwable) {
            // Malformed instructions are ignored
        }
    }

}
