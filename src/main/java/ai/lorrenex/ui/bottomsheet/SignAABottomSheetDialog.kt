/*
 * Builds a Material bottom sheet that asks the user to approve a signing request and reports the
 * answer to a WalletActionCallback. onCreate inflates the layout and looks up contract data from
 * the keystore version to pick a wallet label and header icon. It then shows either a points
 * amount or the content text with its fee area and optional prompt. Sign clicks, cancel clicks and
 * system cancels (back press, tap outside) each go to one of the three handler methods, which
 * forward to the callback.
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
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.WalletActionCallback

/**
 * Bottom sheet that asks the user to confirm a signature. The result goes to the callback as
 * onConfirm or onCancel("cancel").
 */
class SignAABottomSheetDialog(
    ctext: Context,
    walletKeystore: StableKeystore,
    walletType: String,
    showPrompt: Boolean,
    content: String?,
    ptsNumber: String,
    callBackListener: WalletActionCallback
) : BottomSheetDialog(ctext, R.style.BottomSheetEdit) {
    /**
     * Constructor arguments are held here until onCreate reads them; no view exists before
     * onCreate runs.
     */
    private val ownerContext: Context
    private val keystore: StableKeystore
    private val walletType: String
    private val showPrompt: Boolean
    private val content: String?
    private val callback: WalletActionCallback
    private val ptsNumber: String

    init {
        ownerContext = ctext
        this.keystore = walletKeystore
        this.walletType = walletType
        this.showPrompt = showPrompt
        this.content = content
        this.ptsNumber = ptsNumber
        callback = callBackListener
    }

    /**
     * dismiss() closes the sheet without firing the cancel listener set in onCreate, so this path
     * delivers onCancel to the callback exactly once.
     */
    fun onCancelClicked(view: View) {
        dismiss()
        callback.onCancel("cancel")
    }

    /**
     * Only reports confirmation; the sheet is not dismissed here and stays showing until something
     * else closes it.
     */
    fun onSignClicked(view: View) {
        callback.onConfirm()
    }

    /**
     * Handles system cancels such as back press or a tap outside, which never pass through
     * onCancelClicked, so the callback still hears about them.
     */
    fun onCancelDismissed(di: DialogInterface) {
        callback.onCancel("cancel")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val li: LayoutInflater = LayoutInflater.from(ownerContext)
        // Inflated with a null root and no attach; the view is attached later by setContentView.
        val view: View = li.inflate(R.layout.dialog_sign_aa_bottom, null, false)

        val walletNameTv: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_name_tv)!!
        val version: AAConstantData = AAConstantData.getAAConstantDataForVersion(keystore.keystoreVersion)
        val walletName: Int
        val walletIconId: Int
        // Any contract type other than V1Private or V2Corporate falls back to the private wallet
        // label.
        if (version.contractType.equals(ContractType.V1Private.type)) {
            walletName = R.string.private_wallet
        } else if (version.contractType.equals(ContractType.V2Corporate.type)) {
            walletName = R.string.corporate_wallet
        } else {
            walletName = R.string.private_wallet
        }

        // Only version "2" gets the v2 icon; "1" and anything else, for example "3", get
        // contract_v1_icon.
        if (version.version.equals("1")) {
            walletIconId = R.drawable.contract_v1_icon
        } else if (version.version.equals("2")) {
            walletIconId = R.drawable.contract_v2_icon
        } else {
            walletIconId = R.drawable.contract_v1_icon
        }
        view.findViewById<AppCompatImageView>(R.id.sign_bottom_wallet_header_iv)!!.setImageResource(walletIconId)
        walletNameTv.text = getContext().getString(walletName)

        val cancelButton: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.sign_bottom_wallet_cancle_tv)!!
        cancelButton.setOnClickListener { view: View -> this.onCancelClicked(view) }

        val walletTypeTv: AppCompatTextView = view.findViewById(R.id.sign_bottom_wallet_address_tv)!!
        // The walletType string is shown in the address text view.
        walletTypeTv.text = walletType

        val ethFeeLayout: View = view.findViewById(R.id.eth_bottom_fee_ll)!!
        val ptsLayout: LinearLayout = view.findViewById(R.id.pts_ll)!!
        // Points mode: a non-blank ptsNumber such as "120" hides the fee area and shows "120" in
        // the points row; an empty or whitespace-only value like " " takes the else branch.
        if (ptsNumber.isNotBlank()) {
            ethFeeLayout.visibility = View.GONE
            ptsLayout.visibility = View.VISIBLE
            val ptsNumberTv: AppCompatTextView = view.findViewById(R.id.pts_number_tv)!!
            ptsNumberTv.text = ptsNumber
        } else {
            val contentTv: ScrollVerticalTextView = view.findViewById<ScrollVerticalTextView>(R.id.sign_bottom_wallet_content_tv)!!
            contentTv.text = content
            val promptTv: AppCompatTextView = view.findViewById<AppCompatTextView>(R.id.sign_bottom_prompt_tv)!!

            // With null or blank content the fee area is hidden; otherwise it keeps the layout's
            // own visibility.
            if (content == null || content.isBlank()) {
                ethFeeLayout.visibility = View.GONE
            }
            promptTv.visibility = if (showPrompt) View.VISIBLE else View.GONE
            ptsLayout.visibility = View.GONE
        }

        val signButton: AppCompatButton = view.findViewById(R.id.sign_bottom_sign_btn)!!
        signButton.setOnClickListener { view: View -> this.onSignClicked(view) }

        setOnCancelListener { dialogInterface: DialogInterface -> this.onCancelDismissed(dialogInterface) }

        // Called last so the view is fully set up before it becomes the dialog's content.
        setContentView(view)
    }
}
