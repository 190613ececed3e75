/*
 * Turns signing and transaction requests, each tagged with a request id, into confirmation bottom
 * sheets, then signs or sends on confirm and reports back through WalletResponseListener. Each
 * public entry point closes any open sign sheet and builds a new one on the main thread. On
 * confirm it closes the sheets, loads the wallet keypair through WebViewModel, and hands off to a
 * private handler. That handler runs the work through CommonUtil.createGlobalScopeLaunch and ends
 * in onSuccess or onError for the same id. The two dialog fields are shared state, so only one
 * sign sheet is tracked at a time.
 */
package ai.lorrenex.ui.customui.webview.jswrapper.evm

import ai.selbenex.utils.CommonUtil
import ai.lorrenex.R
import ai.lorrenex.base.BaseActivity
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.evm.evmManager
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.stableManager
import ai.lorrenex.data.bean.BaseCoin
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.local.TransferResponse
import ai.lorrenex.data.local.dapp.PersonalMessage
import ai.lorrenex.data.local.dapp.UnsignedW3Transaction
import ai.lorrenex.ext.requestSyncScope
import ai.lorrenex.ui.bottomsheet.SignAABottomSheetDialog
import ai.lorrenex.ui.bottomsheet.SignBottomSheetDialog
import ai.lorrenex.ui.viewmodel.WebViewModel

import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.bouncycastle.util.encoders.Hex
import org.web3j.crypto.Credentials
import org.web3j.crypto.Sign

import unnamed.AppLogger
import unnamed.FeeErrorChecker
import unnamed.HexUtils
import unnamed.LoadingDialogUtils
import unnamed.WalletActionCallback
import unnamed.WalletResponseListener

/**
 * 以太坊交易助手类
 *
 * 该类提供了处理以太坊相关交易和签名的功能，包括：
 * - 签名消息构建
 * - 交易签名和发送
 * - 个人消息签名
 * - AA 账户交易处理
 * - 免费交易处理
 *
 * @property activity 当前 Activity 实例
 * @property webViewModel WebView 相关的 ViewModel
 * @property keystore 密钥库信息
 * @property blockChainTable 区块链配置表
 * @property coin 币种
 * @property listener 钱包响应监听器
 */
internal class EvmTransactionHelper<VM : BaseViewModel>(
    val activity: BaseActivity<VM>,
    val webViewModel: WebViewModel,
    val keystore: StableKeystore,
    val blockChainTable: BlockChainTable,
    private val coin: BaseCoin?,
    val listener: WalletResponseListener,
) {
    // 跟踪签名底部弹窗
    var signBottomSheetDialog: SignBottomSheetDialog? = null

    // 跟踪 AA 交易签名底部弹窗
    var signAABottomSheetDialog: SignAABottomSheetDialog? = null

    /**
     * 构建以太坊签名消息
     *
     * 根据以太坊标准，构建包含特定前缀的消息格式
     *
     * @param message 个人消息对象
     * @return 构建后的消息字节数组
     */
    private fun buildEthereumSignedMessage(message: PersonalMessage): ByteArray {
        // The prefix is 26 ASCII bytes: 0x19, "Ethereum Signed Message:" and a newline.
        val prefix = "\u0019Ethereum Signed Message:\n".toByteArray()
        // The length is the decimal text of the byte count, not the character count; a 123-byte
        // message adds the three bytes "123".
        val lengthBytes = message.dataFromMessageAsBytes.size.toString().toByteArray()
        val messageBytes = message.dataFromMessageAsBytes
        val result = ByteArray(prefix.size + lengthBytes.size + messageBytes.size)
        // Copy order gives prefix, then length, then payload; for "hello" the result is 26 + 1 + 5
        // = 32 bytes.
        System.arraycopy(prefix, 0, result, 0, prefix.size)
        System.arraycopy(lengthBytes, 0, result, prefix.size, lengthBytes.size)
        System.arraycopy(messageBytes, 0, result, prefix.size + lengthBytes.size, messageBytes.size)
        return result
    }

    /**
     * 统一关闭签名相关的弹窗
     *
     * 关闭普通交易和 AA 交易的签名弹窗，并重置弹窗引用
     */
    fun dismissSignDialogs() {
        // A reference is cleared only when its dialog was showing; a hidden dialog keeps its
        // reference until the next assignment replaces it.
        signBottomSheetDialog?.apply {
            if (isShowing) {
                dismiss()
                signBottomSheetDialog = null
            }
        }
        signAABottomSheetDialog?.apply {
            if (isShowing) {
                dismiss()
                signAABottomSheetDialog = null
            }
        }
    }

    /**
     * 处理 AA 账户的免费交易
     *
     * @param id 请求 ID
     * @param keypair 密钥对
     * @param unsignedW3Transaction 未签名的 W3 交易
     */
    private fun freeHandleSignAATransaction(id: String, keypair: WalletKeypair, unsignedW3Transaction: UnsignedW3Transaction) {
        // The first lambda runs the send and returns its TransferResponse, the second receives any
        // thrown failure, and the third receives the response.
        CommonUtil.createGlobalScopeLaunch({
            return@createGlobalScopeLaunch evmManager.sendFreeAATransaction(
                walletKeypair = keypair,
                rpcUrl = blockChainTable.rpcUrl,
                theSelectedBundler = blockChainTable.theSelectedBundler,
                unsignedW3Transaction = unsignedW3Transaction,
                blockChainTable = blockChainTable
            )
        }, { e ->
            // 提示异常错误信息
            LoadingDialogUtils.dismiss()
            // 符合条件时，返回失败原因为手续费不足
            val errorMsg = if (FeeErrorChecker.isInsufficientFee(e.message)) {
                // A fee-shortage failure becomes the localized insufficient_fee text; any other
                // failure passes its raw message, which may be null.
                activity.getString(R.string.insufficient_fee)
            } else {
                e.message
            }
            AppLogger.log(errorMsg)
            listener.onError(id, errorMsg)
        }, { response: TransferResponse ->
            // 处理成功逻辑
            LoadingDialogUtils.dismiss()
            // 返回的响应带有错误时，返回其错误信息
            if (response.hasError()) {
                // A returned response can still carry an error, which is reported instead of the
                // hash.
                AppLogger.log(response.error)
                listener.onError(id, response.error)
            } else {
                listener.onSuccess(id, response.hash)
            }
        })
    }

    /**
     * 处理免费交易
     *
     * @param id 请求 ID
     * @param address 交易地址
     * @param networkLabel 网络标签
     * @param method 请求方法
     * @param message 交易消息
     * @param isAATransaction 是否为 AA 交易
     */
    fun freeTransaction(
        id: String,
        address: String? = "",
        networkLabel: String? = "",
        method: String,
        message: String,
        isAATransaction: Boolean = false,
    ) {
        // The persistent loading dialog stays up through the points query and parsing, and is
        // dismissed on every path shown below.
        LoadingDialogUtils.showPersistent()

        // 查询用户积分
        requestSyncScope({ stableManager.getPoints(StableConfig.keystore.compressWalletKeyNoPrefix) }, "WebPoints") {
            // Parsing happens before any sheet is built, so malformed JSON reports onError for
            // this id and no dialog appears.
            try {
                // 将JSON字符串转换为交易对象
                val jsonObject = Gson().fromJson(message, UnsignedW3Transaction::class.java)

                // Dialog construction and showing happen on the main thread; the parsed
                // transaction and the queried totalPoints are captured for the confirm callback.
                GlobalScope.launch(Dispatchers.Main) {
                    // 关闭签名相关的弹窗
                    dismissSignDialogs()

                    // 显示签名底部弹窗
                    signAABottomSheetDialog = SignAABottomSheetDialog(activity, keystore, method, true, message, it.totalPoints, object : WalletActionCallback {
                        // A cancel passes the callback's url string as the error text for this id.
                        override fun onCancel(url: String) {
                            listener.onError(id, url)
                        }

                        // The sheet closes before the keypair loads, so a slow load or send never
                        // leaves it on screen.
                        override fun onConfirm() {
                            LoadingDialogUtils.dismiss()
                            // 点击确认按钮时，先关闭弹窗再处理交易
                            dismissSignDialogs()
                            // The free send begins only after the keypair loads; a load failure
                            // ends the request with the throwable's localized message.
                            webViewModel.loadWalletKeypair(onError = { throwable: Throwable ->
                                // 显示错误信息
                                LoadingDialogUtils.dismiss()
                                listener.onError(id, throwable.localizedMessage)
                            }, onSuccess = { walletKeypair: WalletKeypair ->
                                freeHandleSignAATransaction(id, walletKeypair, jsonObject)
                            })
                        }
                    })

                    // Once the activity is finishing, the sheet is not shown and the loading
                    // dialog is not dismissed here.
                    if (!activity.isFinishing) {
                        LoadingDialogUtils.dismiss()
                        signAABottomSheetDialog?.show()
                    }
                }
            } catch (e: Throwable) {
                // 解析失败时返回错误信息
                LoadingDialogUtils.dismiss()
                AppLogger.log(e.message)
                listener.onError(id, e.message)
            }
        }
    }

    /**
     * 处理签名 AA 交易
     *
     * @param id 请求 ID
     * @param keypair 密钥对
     * @param unsignedW3Transaction 未签名的 W3 交易
     */
    private fun handleSignAATransaction(id: String, keypair: WalletKeypair, unsignedW3Transaction: UnsignedW3Transaction) {
        // This matches the free path but calls sendAATransaction, passing the keypair positionally
        // and the same rpcUrl, bundler and table.
        CommonUtil.createGlobalScopeLaunch({
            return@createGlobalScopeLaunch evmManager.sendAATransaction(
                keypair,
                rpcUrl = blockChainTable.rpcUrl,
                theSelectedBundler = blockChainTable.theSelectedBundler,
                unsignedW3Transaction = unsignedW3Transaction,
                blockChainTable = blockChainTable
            )
        }, { e ->
            // 提示异常错误信息
            LoadingDialogUtils.dismiss()
            // 符合条件时，返回失败原因为手续费不足
            val errorMsg = if (FeeErrorChecker.isInsufficientFee(e.message)) {
                // A fee-shortage failure maps to the localized insufficient_fee text, as on the
                // free path.
                activity.getString(R.string.insufficient_fee)
            } else {
                e.message
            }
            AppLogger.log(errorMsg)
            listener.onError(id, errorMsg)
        }, { response: TransferResponse ->
            // 处理成功逻辑
            LoadingDialogUtils.dismiss()
            // 返回的响应带有错误时，返回其错误信息
            if (response.hasError()) {
                // A response that carries an error goes to onError; otherwise its hash is the
                // success value.
                AppLogger.log(response.error)
                listener.onError(id, response.error)
            } else {
                listener.onSuccess(id, response.hash)
            }
        })
    }

    /**
     * 处理签名个人消息
     *
     * @param id 请求 ID
     * @param walletKeypair 密钥对
     * @param personalMessage 个人消息
     */
    private fun handleSignPersonalMessage(id: String, walletKeypair: WalletKeypair, personalMessage: PersonalMessage) {
        // The work lambda builds credentials from the private key, picks the bytes to sign, signs
        // them, and returns the formatted hex signature.
        CommonUtil.createGlobalScopeLaunch({
            // 创建 Credentials 对象
            val credentials = Credentials.create(walletKeypair.privateKey)

            // 根据标志决定如何签名消息
            val messageBytes =
                if (personalMessage.needToHash) {
                    // When needToHash is set, the payload gets the personal-message prefix;
                    // otherwise its bytes are signed as given.
                    buildEthereumSignedMessage(personalMessage)
                } else {
                    personalMessage.dataFromMessageAsBytes
                }

            // Web3j's Sign.signMessage hashes the bytes with Keccak-256 when the flag is true;
            // when false it treats them as an already computed hash.
            val signatureData = Sign.signMessage(messageBytes, credentials.ecKeyPair, personalMessage.needToHash)

            // 将 r、s 和 v 转换为十六进制字符串
            val rBytes = Hex.toHexString(signatureData.r)
            // r and s are 32 bytes each, so 64 hex characters each.
            val sBytes = Hex.toHexString(signatureData.s)
            // v is one byte, for example 27 giving "1b", so the joined signature is 130 hex
            // characters, or 65 bytes.
            val vBytes = Hex.toHexString(signatureData.v)

            // 拼接签名
            val signatureHex = rBytes + sBytes + vBytes

            // The formatted hex string is the lambda's result and becomes the signature passed to
            // the success callback.
            HexUtils.formatHex(signatureHex)
        }, { e ->
            LoadingDialogUtils.dismiss()
            // This path reports e.errorMsg, while the transaction handlers report e.message.
            AppLogger.log(e.errorMsg)
            listener.onError(id, e.errorMsg)
        }, { signature ->
            // 处理成功逻辑
            LoadingDialogUtils.dismiss()
            // When the result is null, neither listener callback fires for this id.
            signature?.let {
                listener.onSuccess(id, signature)
            }
        })
    }

    /**
     * 发送 AA 交易
     *
     * @param id 请求 ID
     * @param address 交易地址
     * @param networkLabel 网络标签
     * @param method 请求方法
     * @param message 交易消息
     * @param isAATransaction 是否为 AA 交易
     */
    fun sendAATransaction(
        id: String,
        address: String? = "",
        networkLabel: String? = "",
        method: String,
        message: String,
        isAATransaction: Boolean = false,
    ) {
        // If message fails to parse as UnsignedW3Transaction, the throwable is caught below and
        // reported to the listener as an error for this id.
        LoadingDialogUtils.showPersistent()
        // Unlike freeTransaction, this path queries no points and gives the sheet an empty string
        // for them.
        try {
            // 将JSON字符串转换为交易对象
            val jsonObject = Gson().fromJson(message, UnsignedW3Transaction::class.java)

            // The sheet is built and shown on the main thread, with the parsed transaction
            // captured for confirm.
            GlobalScope.launch(Dispatchers.Main) {
                // 关闭签名相关的弹窗
                dismissSignDialogs()

                // 显示签名底部弹窗
                signAABottomSheetDialog = SignAABottomSheetDialog(activity, keystore, method, true, message
                    , "", object : WalletActionCallback {
                        // Cancelling reports the callback's url argument as the error text.
                        override fun onCancel(url: String) {
                            listener.onError(id, url)
                        }

                        // Dismissing the loading dialog and both sheets before the keypair loads
                        // keeps the UI clear while sending.
                        override fun onConfirm() {
                            LoadingDialogUtils.dismiss()
                            // 点击确认按钮时，先关闭弹窗再处理交易
                            dismissSignDialogs()

                            // handleSignAATransaction runs only after the keypair loads; a load
                            // failure is reported with its localized message.
                            webViewModel.loadWalletKeypair(onError = { throwable: Throwable ->
                                // 显示错误信息
                                LoadingDialogUtils.dismiss()
                                listener.onError(id, throwable.localizedMessage)
                            }, onSuccess = { walletKeypair: WalletKeypair ->
                                handleSignAATransaction(id, walletKeypair, jsonObject)
                            })
                        }
                    })

                // The sheet is shown, and the loading dialog dismissed, only while the activity is
                // not finishing.
                if (!activity.isFinishing) {
                    LoadingDialogUtils.dismiss()
                    signAABottomSheetDialog?.show()
                }
            }
        } catch (e: Throwable) {
            // 解析失败时返回错误信息
            LoadingDialogUtils.dismiss()
            AppLogger.log(e.message)
            listener.onError(id, e.message)
        }
    }

    /**
     * 显示以太坊签名底部弹窗
     *
     * @param id 请求 ID
     * @param address 签名地址
     * @param showMessage 显示消息
     * @param signMessage 签名消息
     * @param isAATransaction 是否为 AA 交易
     * @param isSignData 是否为签名数据
     */
    fun showEvmSignBottomPop(
        id: String,
        address: String,
        showMessage: String,
        signMessage: String,
        isAATransaction: Boolean,
        isSignData: Boolean,
    ) {
        // The message is built once from signMessage and the isAATransaction flag; showMessage is
        // only the text displayed in the sheet.
        val personalMessage = PersonalMessage(signMessage, isAATransaction)
        // Dialog work moves to the main thread because this may be called from another thread.
        GlobalScope.launch(Dispatchers.Main) {
            // 关闭签名相关的弹窗
            dismissSignDialogs()

            // 显示签名底部弹窗
            signBottomSheetDialog = SignBottomSheetDialog(activity, keystore, address, isSignData, showMessage, object : WalletActionCallback {
                override fun onCancel(url: String) {
                    listener.onError(id, url)
                }

                // Confirm closes the sheets first, then signing waits for the keypair to load.
                override fun onConfirm() {
                    LoadingDialogUtils.dismiss()
                    // 点击确认按钮时，先关闭弹窗再处理交易
                    dismissSignDialogs()

                    webViewModel.loadWalletKeypair(onError = { throwable: Throwable ->
                        // 显示错误信息
                        LoadingDialogUtils.dismiss()
                        listener.onError(id, throwable.localizedMessage)
                    }, onSuccess = { walletKeypair: WalletKeypair ->
                        handleSignPersonalMessage(id, walletKeypair, personalMessage)
                    })
                }
            })

            // Unlike the transaction paths, this branch does not dismiss the loading dialog before
            // showing.
            if (!activity.isFinishing) {
                signBottomSheetDialog?.show()
            }
        }
    }

    /**
     * 显示简单的以太坊签名底部弹窗
     *
     * @param id 请求 ID
     * @param address 签名地址
     * @param signMessage 签名消息
     * @param isAATransaction 是否为 AA 交易
     * @param isPersonalMessage 是否为个人消息
     */
    fun showEvmSignBottomPopSimple(id: String, address: String, signMessage: String, isAATransaction: Boolean, isPersonalMessage: Boolean) {
        // The same text serves as both the displayed and the signed message, and isPersonalMessage
        // is passed through as isSignData.
        showEvmSignBottomPop(id, address, signMessage, signMessage, isAATransaction, isPersonalMessage)
    }
}
