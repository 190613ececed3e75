/*
 * Builds a bottom sheet that asks the user to approve a signature for a given address and reports
 * the choice to a WalletActionCallback. onCreate inflates the layout and resolves the wallet label
 * and header icon from contract data looked up by the keystore version. It then fills in the
 * address, the content and an optional prompt, and wires the buttons. The three handler methods
 * send sign clicks, cancel clicks and system cancels to the callback. There is no points branch,
 * so the content text is always filled.
 */
package ai.lorrenex.ui.bottomsheet

import ai.lorrenex.R
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.ui.customui.ScrollVerticalTextView
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.wallet.aalibrary.AAConstantData
import android.wallet.aalibrary.ContractType
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.WalletActionCallback

/**
 * Confirm sheet like SignAABottomSheetDialog, but without the points variant. The result goes to
 * the callback as onConfirm or onCancel("cancel").
 */
class SignBottomSheetDialog(
    ctext: Context,
    walletKeystore: StableKeystore,
    address: String,
    showPrompt: Boolean,
    content: String?,
    callBackListener: WalletActionCallback
) : BottomSheetDialog(ctext, R.style.BottomSheetEdit) {
    /**
     * Held until onCreate reads them to build the view.
     */
    private val ownerContext: Context
    private val keystore: StableKeystore
    private val address: String
    private val showPrompt: Boolean
    private val content: String?
    private val callback: WalletActionCallback

    init {
        ownerContext = ctext
        this.keystore = walletKeystore
        this.address = address
        this.showPrompt = showPrompt
        this.content = content
        callback = callBackListener
    }

    /**
     * dismiss() does not trigger the cancel listener, so onCancel reaches the callback once on
     * this path.
     */
    fun onCancelClicked(view: View) {
        dismiss()
        callback.onCancel("cancel")
    }

    /**
     * Reports confirmation only; the sheet is left open.
     */
    fun onSignClicked(view: View) {
        callback.onConfirm()
    }

    /**
     * Covers back press and taps outside the sheet, which bypass the cancel button.
     */
    fun onCancelDismissed(di: DialogInterface) {
        callback.onCancel("cancel")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val li: LayoutInflater = LayoutInflater.from(ownerContext)
        val view: View = li.inflate(R.layout.dialog_sign_bottom, null, false)

        val version: AAConstantData = AAConstantData.getAAConstantDataForVersion(keystore.keystoreVersion)
        val walletName: Int
        val walletIconId: Int
        // Contract types other than V1Private and V2Corporate fall back to the private wallet
        // label.
        if (version.contractType.equals(ContractType.V1Private.type)) {
            walletName = R.string.private_wallet
        } else if (version.contractType.equals(ContractType.V2Corporate.type)) {
            walletName = R.string.corporate_wallet
        } else {
            walletName = R.string.private_wallet
        }

        // Version "2" selects the v2 icon; "1" or any other value, for example "5", selects the v1
        // icon.
        if (version.version.equals("1")) {
            walletIconId = R.drawable.contract_v1_icon
        } else if (version.version.equals("2")) {
            walletIconId = R.drawable.contract_v2_icon
        } else {
            walletIconId = R.drawable.contract_v1_icon
        }
        view.findViewById<AppCompatImageView>(R.id.sign_bottom_wallet_header_iv)!!.setImageResource(walletIconId)
        view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_name_tv)!!.text = getContext().getString(walletName)

        val cancelButton: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_cancle_tv)!!
        cancelButton.setOnClickListener { view: View -> this.onCancelClicked(view) }

        val walletTypeTv: AppCompatTextView = view.findViewById(R.id.sign_bottom_wallet_address_tv)!!
        // The address passed to the constructor is shown in the address text view.
        walletTypeTv.text = address

        val ethFeeLayout = view.findViewById<View>(R.id.eth_bottom_fee_ll)!!
        val contentTv = view.findViewById<ScrollVerticalTextView>(R.id.sign_bottom_wallet_content_tv)!!
        contentTv.text = content
        val promptTv: AppCompatTextView = view.findViewById(R.id.sign_bottom_prompt_tv)!!

        // Null, empty or whitespace-only content hides the fee area; non-blank content leaves it
        // as the layout defines it.
        if (content == null || content.isBlank()) {
            ethFeeLayout.visibility = View.GONE
        }
        promptTv.visibility = if (showPrompt) View.VISIBLE else View.GONE

        val signButton: AppCompatButton = view.findViewById(R.id.sign_bottom_sign_btn)!!
        signButton.setOnClickListener { view: View -> this.onSignClicked(view) }

        // Set before setContentView, this listener catches every later system cancel of the sheet.
        setOnCancelListener { dialogInterface: DialogInterface -> this.onCancelDismissed(dialogInterface) }

        setContentView(view)
    }
}
