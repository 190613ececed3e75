/*
 * Gates and prepares a token send from the wallet: it decides whether the send dialog may open,
 * resolves the recipient and hands a built transaction to a review screen.
 * showSendCoinCorporateDialog first asks the stable manager whether a message is waiting for the
 * account, then fetches the nonce, and opens the dialog only if neither check blocks it. The
 * fetched nonce is kept in this view model and copied into the transaction later, so a send needs
 * a successful nonce fetch before it. A recipient that fails address validation for the current
 * chain is resolved as a domain name before the amount is checked against the balance.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.StableManager
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.HasWaitingMsgRes
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.ext.launch
import ai.lorrenex.ext.requestLaunch
import ai.lorrenex.ext.requestSuspendLaunch
import ai.lorrenex.ui.activity.ReviewSendActivity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.compose.runtime.mutableStateOf

import java.math.BigDecimal

import unnamed.AddressValidator
import unnamed.AppLogger
import unnamed.ErrorFilter
import unnamed.LoadingDialogUtils

class SendCoinCorporateViewModel : BaseViewModel() {
    /**
     * Compose state read through isDialogVisible; only showSendCoinCorporateDialog sets it to
     * true, and only after both checks pass.
     */
    private val dialogVisible = mutableStateOf(false)

    /**
     * Stays empty until getNonce succeeds, and startReviewSendActivity stops with a nonce error
     * while it is empty.
     */
    private var nonce = ""

    fun dismissDialog() {
        dialogVisible.value = false
    }

    fun isDialogVisible(): Boolean {
        return dialogVisible.value
    }

    fun showSendCoinCorporateDialog(context: Context) {
        hasWaitingMsg {
            if (it.hasWaitingMsg) {
                LoadingDialogUtils.dismiss()
                context.getString(R.string.pending_previous_transaction_approval)
                    .let(AppLogger::showError)
                return@hasWaitingMsg
            }
            getNonce(getWalletManager().evmAccount, getWalletManager().walletAddress) { nonce ->
                // An unchanged nonce means the previous transaction is still pending
                if (it.nonce == nonce) {
                    context.getString(R.string.pending_previous_transaction_approval)
                        .let(AppLogger::showError)
                    return@getNonce
                }
                dialogVisible.value = true
            }
        }
    }

    /**
     * On a result that carries an error, it only shows that error, so neither the stored nonce nor
     * the callback is updated.
     */
    private fun getNonce(ownerAddress: String, aaAddress: String, callback: (String) -> Unit) {
        launch({
            getWalletManager().getAaNonce(ownerAddress, aaAddress)
        }, isShowErrorMsg = true, isShowLoading = true, success = {
            if (it.hasError()) {
                AppLogger.showError(it.error)
            } else {
                nonce = it.nonce
                callback.invoke(it.nonce)
            }
        })
    }

    /**
     * Errors are not shown for this request, and the callback runs only from the success branch.
     */
    fun hasWaitingMsg(callback: (HasWaitingMsgRes) -> Unit) {
        requestSuspendLaunch({
            val stableManager: StableManager = getStableManager()
            stableManager.hasWaitingMsg(getWalletManager().evmAccount)
        }, "hasWaitingMsg", showLoading = true, showError = false, success = {
            callback(it)
        })
    }

    private fun startReviewSendActivity(
        activity: Activity,
        toAddress: String,
        amount: String,
        model: AssetDetailViewModel
    ) {
        val token = model.token
        if (TextUtils.isEmpty(amount)) {
            activity.getString(R.string.amount_error).let(AppLogger::showError)
            return
        }
        if (TextUtils.isEmpty(nonce)) {
            activity.getString(R.string.nonce_error).let(AppLogger::showError)
            return
        }
        // Converts the amount to the token's smallest unit, for example "1.5" with 6 decimals
        // gives 1.5 × 10^6 = 1500000. That is compared with the balance string, which is read as
        // being in the same raw unit.
        val valueBig = BigDecimal(amount)
        val decimalsValue = BigDecimal.TEN.pow(token.decimals)
        val bigValue = valueBig.multiply(decimalsValue)
        val bigBalance = BigDecimal(token.balance)
        // An amount exactly equal to the balance passes, and only a larger one is rejected.
        if (bigValue > bigBalance) {
            activity.getString(R.string.insufficient_balance).let(AppLogger::showError)
            return
        }
        // 构建包含代币详细信息的 Transaction 对象
        val transactionExtra = TransactionExtra().apply {
            chain_type = token.chainType
            chain_id = token.chainId
            from = getWalletManager().walletAddress
            to = toAddress
            value = amount
            contractAddress = token.address
            symbol = token.symbol
            decimal = token.decimals
            fixed = token.fixed
            tokenId = token.id.toString()
            this.nonce = this@SendCoinCorporateViewModel.nonce
        }

        // 启动 ReviewSendActivity，传递完整的 Transaction 数据
        val intent = Intent(activity, ReviewSendActivity::class.java).apply {
            val bundle = Bundle().apply {
                putParcelable("TRANSACTION_DATA", transactionExtra)
            }
            putExtra("BUNDLE_TRANSACTION", bundle)
        }
        activity.startActivity(intent)
        // Closes any loading dialog still shown by the earlier requests once the review screen is
        // started.
        LoadingDialogUtils.dismiss()
    }

    fun toReviewSendActivityResolverAddress(
        mActivity: Activity,
        toAddress: String,
        inputValue: String,
        mViewModel: AssetDetailViewModel
    ) {
        // Drop a trailing decimal point
        val value = if (inputValue.endsWith(".")) {
            inputValue.substring(0, inputValue.length - 1)
        } else {
            inputValue
        }
        // Throws if no blockchain is selected, and its chain type decides which address format
        // counts as valid.
        val blockChain = StableConfig.instance.currentBlockChain!!
        val chainType = blockChain.chain_type
        val chainId = blockChain.chain_id
        if (!AddressValidator.isValidAddress(chainType, toAddress)) {
            // Not a plain address: resolve it as a domain name
            requestLaunch({
                val stableManager: StableManager = getStableManager()
                stableManager.domainResolver(chainType, chainId, toAddress)
            }, "domainResolver", errorCallBack = {
                if (ErrorFilter.shouldReport(it)) {
                    AppLogger.logError(it)
                }
            }, true, false, false, success = {
                if (it.address.isNotEmpty()) {
                    startReviewSendActivity(mActivity, it.address, value, mViewModel)
                } else {
                    LoadingDialogUtils.dismiss()
                    mActivity.getString(R.string.address_error).let(AppLogger::showError)
                }
            })
        } else {
            // A valid address skips resolution and goes straight to the amount, nonce and balance
            // checks.
            startReviewSendActivity(mActivity, toAddress, value, mViewModel)
        }
    }
}
