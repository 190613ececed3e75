/*
 * Turns a password-confirmed send into one of two flows. The password is resolved to a keypair,
 * and the keystore's contract type picks the path. In the direct path the wallet manager submits
 * the transaction, which is then reported. In the corporate path the transaction is first signed
 * into a message hash, wrapped with the corporate owners and threshold, and posted as a message.
 * Both paths end by posting "TRANSACTION_SUCCESS" and finishing the given activity; errors are
 * shown and leave it open.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.local.CorporateOwners
import ai.lorrenex.data.local.CorporateSenderData
import ai.lorrenex.data.local.CorporateSignData
import ai.lorrenex.data.local.EventKeyData
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.ext.requestLaunch
import ai.lorrenex.ext.requestNoCheck
import ai.lorrenex.ext.requestNoCheckResponse
import android.app.Activity
import android.wallet.aalibrary.ContractType
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.EventBus
import unnamed.ClipboardHelper
import unnamed.GsonUtils

class ReviewSendViewModel() : BaseViewModel() {

    /**
     * Changes only through setLoading; the request helpers show their own loading separately.
     */
    private val loadingFlow = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingFlow

    /**
     * Compose state, so a composition reading transaction recomposes only when a new
     * TransactionExtra is assigned, not when fields inside it change.
     */
    private val transactionState: MutableState<TransactionExtra> = mutableStateOf(TransactionExtra())

    var transaction: TransactionExtra
        get() = transactionState.value
        set(value) {
            transactionState.value = value
        }


    /**
     * Reads transaction, the current chain's rpcUrl and its selected bundler at success time,
     * after the keypair resolves. The !! on currentBlockChain throws if no chain is selected.
     */
    fun confirmPassword(password: String, context: Activity) {
        // This only resets this view model's flag. The request shows its own loading through
        // isShowLoading.
        setLoading(false)
        requestNoCheck(
            block = { getWalletManager().getKeypairByPassword(password) },
            isShowLoading = true,
            interruptLoading = true,
            success = { keypair ->
                val contractType = StableConfig.keystore.aAConstantData.contractType

                // Corporate contracts go through the message flow; all others transfer directly
                if (contractType == ContractType.V1Private.type) {
                    transfer(
                        keypair,
                        transaction,
                        StableConfig.currentBlockChain!!.rpcUrl,
                        StableConfig.currentBlockChain!!.theSelectedBundler,
                        context
                    )
                } else if (contractType == ContractType.V2Corporate.type) {
                    corporateTransfer(
                        keypair, transaction, StableConfig.currentBlockChain!!.rpcUrl,
                        StableConfig.currentBlockChain!!.theSelectedBundler, context
                    )
                } else {
                    transfer(
                        keypair,
                        transaction,
                        StableConfig.currentBlockChain!!.rpcUrl,
                        StableConfig.currentBlockChain!!.theSelectedBundler,
                        context
                    )
                }

            })
    }

    /**
     * Signs the transfer without sending it, then hands the signature to messageCreate. The
     * activity stays open until that second request succeeds.
     */
    private fun corporateTransfer(
        keypair: WalletKeypair,
        transfer: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler,
        activity: Activity
    ) {
        requestNoCheckResponse(
            request = {
                getWalletManager().corporateTransfer(keypair, transfer, rpcUrl, bundler)
            },
            showLoading = true,
            dismissLoadingDelay = false,
            success = { result ->
                if (result.hasError()) {
                    // On error the flow stops here: no message is created and nothing is reported.
                    ClipboardHelper.showError(result.error)
                } else {
                    val keystore = StableConfig.keystore
                    val currentBlockChain = StableConfig.currentBlockChain!!
                    // Matches the keystore chain by chain type, then the corporate entry by chain
                    // id. The !! calls throw if either is missing or its list, addresses or
                    // threshold are null.
                    val chain = keystore.chains.find { pc ->
                        pc.chaintype == currentBlockChain.chain_type
                    }
                    val corporateList = chain!!.corporateList!!
                    val findCorporate: StableKeystore.CorporateData? = corporateList.find { c ->
                        c.chainId == currentBlockChain.chain_id
                    }
                    // Holds the message hash, the transfer's nonce and sender, and a signature
                    // list that starts with only this account's signature. It also holds the owner
                    // addresses and threshold from the matched corporate entry.
                    val senderData = CorporateSenderData(
                        result.msgHash,
                        transfer.nonce,
                        transfer.from, 0, 0, mutableListOf(
                            CorporateSignData(
                                getWalletManager().evmAccount,
                                result.signData
                            )
                        ), CorporateOwners(
                            findCorporate!!.createAddressList!!,
                            findCorporate.threshold!!
                        )
                    )
                    messageCreate(senderData, transfer, keypair, activity)
                }
            }
        )
    }

    private fun messageCreate(
        senderData: CorporateSenderData,
        transfer: TransactionExtra,
        keypair: WalletKeypair,
        activity: Activity
    ) {
        // The decimal goes as a string, and the whole sender data is sent as one JSON string.
        val req = MessageCreateReq(
            getWalletManager().evmAccount,
            transfer.to,
            transfer.symbol,
            transfer.decimal.toString(),
            transfer.contractAddress,
            transfer.value,
            GsonUtils.toJson(senderData)
        )
        // The transfer is reported with the message hash, since no chain transaction hash exists
        // yet.
        requestLaunch(
            block = {
                getStableManager().messageCreate(req)
            },
            "messageCreate",
            success = { body ->
                getStableManager().reportTransfer(transfer, senderData.msgHash, keypair.walletKey)
                EventBus.getDefault().post(EventKeyData("TRANSACTION_SUCCESS"))
                activity.finish()
            }
        )
    }


    /**
     * Sends the transfer in one step through the wallet manager, unlike the corporate path's
     * sign-then-message sequence.
     */
    private fun transfer(
        keypair: WalletKeypair,
        transfer: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler, activity: Activity
    ) {
        requestNoCheckResponse(
            request = {
                getWalletManager().transfer(keypair, transfer, rpcUrl, bundler)
            },
            showLoading = true,
            dismissLoadingDelay = true,
            success = { res ->
                if (res.hasError()) {
                    ClipboardHelper.showError(res.error)
                } else {
                    // Reports the transfer with the hash returned by the send, together with the
                    // keypair's walletKey.
                    getStableManager().reportTransfer(transfer, res.hash, keypair.walletKey)
                    // Posted before finish, so subscribers learn of the success even as this
                    // screen closes.
                    EventBus.getDefault().post(EventKeyData("TRANSACTION_SUCCESS"))
                    activity.finish()
                }
            })
    }

    /**
     * Sets the loading flag that other code reads through loading.
     */
    fun setLoading(isLoading: Boolean) {
        loadingFlow.value = isLoading
    }

}
