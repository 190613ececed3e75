/*
 * Drives the review of one pending corporate wallet message, either a transfer or a manager
 * change, through approval or rejection. getMessageDetail loads the message for the preview set by
 * setPreview, resolves its chain and fills the token list from local storage or the server.
 * confirmPassword unlocks a keypair, then either sends a rejection or estimates gas and raises the
 * approve dialog. onConfirm then builds and submits the on-chain operation, and approvalMessage
 * reports it to the server. blockChain, walletKeypair and gasData are shared across these steps,
 * so the calls must run in that order.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.evm.getCorporateManager
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.MessageApproveReq
import ai.lorrenex.data.bean.MessageDetailRes
import ai.lorrenex.data.bean.MessagePreview
import ai.lorrenex.data.bean.MessageRejectReq
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.CorporateConfirmTransferResponse
import ai.lorrenex.data.local.CorporateSenderData
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.MessageReviewItemData
import ai.lorrenex.data.local.MessageType
import ai.lorrenex.data.local.corporatewallet.CorporateGasData
import ai.lorrenex.ext.async
import ai.lorrenex.ext.requestAsyncNoCheck
import ai.lorrenex.ext.requestLaunch
import ai.lorrenex.ui.activity.MessageReviewActivity

import android.app.Activity

import androidx.compose.runtime.mutableStateOf

import com.google.gson.Gson

import java.math.BigDecimal

import kotlinx.coroutines.delay

import org.greenrobot.eventbus.EventBus
import org.web3j.utils.Numeric

import unnamed.ClipboardHelper
import unnamed.DecimalFormatter
import unnamed.LoadingDialogUtils

class MessageReviewViewModel : BaseViewModel() {


    /**
     * Chain whose chain_id matches the loaded message; onConfirm does nothing while it is null.
     */
    private var blockChain: BlockChainTable? = null
    /**
     * Cleared at the start of every confirmPassword and set only when the password yields a
     * keypair, so onConfirm after a failed password returns without acting.
     */
    private var walletKeypair: WalletKeypair? = null
    /**
     * First token with fixed == 1 in the current list; stays null until setTokenList runs.
     */
    private var fixedToken: TokenTable? = null

    // 状态管理
    val selectedTokenState = mutableStateOf<TokenTable?>(null)
    val messageDetailState = mutableStateOf<MessageDetailRes?>(null)
    private val showApproveDialog = mutableStateOf(false)
    private val rejectModeState = mutableStateOf(false)
    private val loadingState = mutableStateOf(false)


    val reviewItems = mutableListOf<MessageReviewItemData>()

    // 私有变量
    private var preview: MessagePreview? = null
    /**
     * Replaced only by a real estimate in getCorporateTransactionGas. The zero values given for
     * unsigned messages never land here. It feeds both sendConfirmUserOperation and
     * getFormattedGasFee.
     */
    private var gasData = CorporateGasData()
    private var tokenList: List<TokenTable> = mutableListOf()
    /**
     * Plain flag that confirmPassword reads to choose between rejecting and approving.
     */
    private var rejectMode = false

    /**
     * Set to true only after the server accepts an approve or reject, just before the screen
     * closes.
     */
    var processingState = mutableStateOf(false)

    // === 状态访问方法 ===
    fun isLoading() = loadingState.value
    fun isApproveDialogShown() = showApproveDialog.value

    fun isRejectModeState(): Boolean {
        return rejectModeState.value
    }

    fun hideApproveDialog() {
        showApproveDialog.value = false
    }


    /**
     * 检查当前用户是否已经签署了消息
     */
    fun hasCurrentUserSigned(): Boolean {
        // False when no detail is loaded yet, or when no signatures are recorded.
        val messageDetail = messageDetailState.value ?: return false
        
        // 检查sender_sign_data字段
        if (messageDetail.sender_sign_data.isBlank()) {
            return false
        }
        
        val senderData = Gson().fromJson(messageDetail.sender_sign_data, CorporateSenderData::class.java)
        // Both sides drop any 0x prefix and are lowercased, so "0xAbC1" and "abc1" count as the
        // same signer.
        val currentUserAddress = Numeric.cleanHexPrefix(getWalletManager().evmAccount).lowercase()
        
        // 检查当前用户是否在签名列表中
        return senderData.sign.any { signData ->
            Numeric.cleanHexPrefix(signData.signer).lowercase() == currentUserAddress
        }
    }


    /**
     * Does nothing without a preview. On success it notifies listeners with MESSAGE_PROCESSED and
     * closes the activity one second later, so the success toast stays visible.
     */
    private fun rejectMessage(activity: MessageReviewActivity) {
        preview?.let {
            val req = MessageRejectReq(getWalletManager().evmAccount, it.id.toString())
            requestLaunch({ getStableManager().messageReject(req) }, "messageReject") {
                processingState.value = true
                ClipboardHelper.showSuccess(activity.getString(R.string.success))
                EventBus.getDefault().post(EventKeyData("MESSAGE_PROCESSED"))
                delay(1000)
                activity.finish()
            }
        }
    }

    fun setPreview(preview: MessagePreview?) {
        this.preview = preview
    }

    fun setLoading(value: Boolean) {
        loadingState.value = value
    }

    fun setRejectMode(value: Boolean) {
        rejectMode = value
        rejectModeState.value = true
    }


    /**
     * If the message detail or its chain is missing, the gas step returns early, so the callback
     * never runs and the dialog does not appear.
     */
    private fun showMessageApproveDialog(activity: Activity) {
        getCorporateTransactionGas(walletKeypair!!) {
            LoadingDialogUtils.dismiss()
            showApproveDialog.value = true
        }
    }


    /**
     * A response carrying an error only shows it; nothing is sent to the server and the screen
     * stays open.
     */
    private fun approvalMessage(activity: Activity, hash:CorporateConfirmTransferResponse, changeManager: Boolean = false) {
        if (hash.hasError()){
            ClipboardHelper.showError(hash.error)
            return
        }
        preview?.let {
            // The same reviewSignData goes in the fourth argument for a manager change and in the
            // third otherwise; the slot it leaves free is sent as an empty string.
            val req = if (changeManager) {
                MessageApproveReq(
                    getWalletManager().evmAccount,
                    it.id.toString(),
                    "",
                    hash.reviewSignData,
                    hash.hash
                )
            } else {
                MessageApproveReq(
                    getWalletManager().evmAccount,
                    it.id.toString(),
                    hash.reviewSignData,
                    "",
                    hash.hash
                )
            }
            requestLaunch({ getStableManager().messageApprove(req) }, "messageApprove") {
                processingState.value = true
                ClipboardHelper.showSuccess(activity.getString(R.string.success))
                EventBus.getDefault().post(EventKeyData("MESSAGE_PROCESSED"))
                delay(1000)
                activity.finish()
            }
        }
    }


    private fun changeManager(res: MessageDetailRes, keypair: WalletKeypair, activity: Activity) {
        // A message with existing sender signatures is confirmed through the same user operation
        // as a transfer, using the estimated gasData. Without them, a fresh manager-change review
        // is built and approvalMessage is told to use the manager-change request layout.
        val hasSenderSignData = !res.sender_sign_data.isNullOrEmpty()
        if (hasSenderSignData) {
            async( {
                getCorporateManager().sendConfirmUserOperation(res, blockChain!!, keypair, gasData)
            }, isShowLoading = true, interruptLoading = true) { hash ->
                approvalMessage(activity as MessageReviewActivity, hash)
            }
        } else {
            async( {
                getCorporateManager().buildChangeManagerReview(blockChain!!, res, keypair)
            }, isShowLoading = true, interruptLoading = true) { hash ->
                approvalMessage(activity as MessageReviewActivity, hash, true)
            }
        }
    }


    /**
     * Must run after messageDetailState is set, because the selected token is read from it with
     * !!.
     */
    private fun setTokenList(list: List<TokenTable>) {
        tokenList = list
        fixedToken = tokenList.firstOrNull { it.fixed == 1 }
        // Matching is exact string equality on the contract address, so a difference in letter
        // case leaves no token selected.
        selectedTokenState.value = tokenList.firstOrNull { messageDetailState.value!!.token_contract == it.address }
    }


    /**
     * Only Sent and ChangeManager types act; any other type, or a missing keypair, detail or
     * chain, returns silently.
     */
    fun onConfirm(activity: Activity) {
        val keypair = walletKeypair ?: return
        val messageDetailRes = messageDetailState.value ?: return
        if (blockChain != null) {
            if (messageDetailRes.type == MessageType.Sent.type) {
                confirmTransfer(messageDetailRes, keypair, activity)
            } else if (messageDetailRes.type == MessageType.ChangeManager.type) {
                changeManager(messageDetailRes, keypair, activity)
            }
        }
    }

    fun confirmPassword(password: String, messageReviewActivity: MessageReviewActivity) {
        // Clears only the Compose reject state; the rejectMode field, which picks the branch
        // below, keeps its value.
        resetRejectMode()
        walletKeypair = null
        // The dialog stays up after a right password; the gas estimate or the reject request that
        // follows takes it down.
        requestAsyncNoCheck( {
            getWalletManager().getKeypairByPassword(password)
        }, isShowLoading = true, interruptLoading = false) {
            walletKeypair = it
            if (rejectMode) {
                rejectMessage(messageReviewActivity)
            } else {
                showMessageApproveDialog(messageReviewActivity)
            }
        }
    }

    private fun confirmTransfer(res: MessageDetailRes, keypair: WalletKeypair, activity: Activity) {
        async( {
            getCorporateManager().sendConfirmUserOperation(res, blockChain!!, keypair, gasData)
        }, isShowLoading = true, interruptLoading = true) { hash ->
            approvalMessage(activity as MessageReviewActivity, hash)
        }
    }


    /**
     * Only messages that already carry sender signatures need a gas estimate. For the others the
     * callback gets all-zero gas values at once, and gasData keeps its previous contents.
     */
    private fun getCorporateTransactionGas(
        keypair: WalletKeypair,
        callBack: (CorporateGasData) -> Unit
    ) {
        val msg = messageDetailState.value ?: return
        val chain = StableConfig.instance.allBlockChains.firstOrNull { it.chain_id == msg.chain_id } ?: return
        val hasSenderSignData = !msg.sender_sign_data.isNullOrEmpty()
        if (hasSenderSignData) {
            async( {
                getCorporateManager().estimateGasData(msg, chain, keypair)
            }, isShowLoading = true, interruptLoading = false) {
                gasData = it
                callBack(it)
            }
        } else {
            callBack(CorporateGasData("0x0", "0x0", "0x0", "0x0", "0x0"))
        }
    }

    /**
     * Fee = maxFeePerGas × (preVerificationGas + callGasLimit + verificationGasLimit), converted
     * from 10^18 base units. For example, 0x3B9ACA00 (1,000,000,000) × (100,000 + 50,000 + 50,000)
     * = 2×10^14, shown as 0.0002. A blank maxFeePerGas shows "0.00".
     */
    fun getFormattedGasFee(): String {
        return if (!gasData.maxFeePerGas.isBlank()) {
            val gasFee = Numeric.toBigInt(gasData.maxFeePerGas)
                .multiply(Numeric.toBigInt(gasData.preVerificationGas)
                    .add(Numeric.toBigInt(gasData.callGasLimit))
                    .add(Numeric.toBigInt(gasData.verificationGasLimit)))
            val gasFeeInETH = BigDecimal(gasFee).divide(BigDecimal.TEN.pow(18))
            DecimalFormatter.format(gasFeeInETH, 4, 4)
        } else {
            "0.00"
        }
    }

    /**
     * Does nothing without a preview. If no chain matches the message, it only dismisses the
     * loading dialog and leaves the token list empty.
     */
    fun getMessageDetail(activity: Activity) {
        if (preview != null) {
            val address = getWalletManager().evmAccount
            requestLaunch({ getStableManager().getMessageDetail(preview!!.id.toString(), address) }, "getMessageDetail", isShowLoading = false, clickDismissDialog = false) {
                messageDetailState.value = it
                blockChain = StableConfig.instance.allBlockChains.firstOrNull { chain -> chain.chain_id == messageDetailState.value!!.chain_id }
                if (blockChain != null) {
                    // Locally stored tokens for the chain are used first; the server list is
                    // fetched only when none are stored, and an empty server list shows an error.
                    async( { getWalletManager().getTokensByChainFlag(blockChain!!.chainFlag) }) {
                        if (it.isEmpty()) {
                            requestLaunch({ getStableManager().getTokenList(blockChain!!.chain_type, blockChain!!.chain_id) }, "getTokenList", isShowLoading = true, clickDismissDialog = false) { list ->
                                if (list != null && list.isNotEmpty()) {
                                    setTokenList(list.toMutableList())
                                } else {
                                    ClipboardHelper.showError(activity.getString(R.string.unknown_error))
                                }
                            }
                        } else {
                            LoadingDialogUtils.dismiss()
                            setTokenList(it)
                        }
                    }
                } else {
                    LoadingDialogUtils.dismiss()
                }
            }
        }
    }

    /**
     * Throws NullPointerException if called before the token list loads, or when no token in it
     * has fixed == 1.
     */
    fun getFixedToken(): TokenTable {
        return fixedToken!!
    }

    fun resetRejectMode() {
        rejectModeState.value = false
    }
}
