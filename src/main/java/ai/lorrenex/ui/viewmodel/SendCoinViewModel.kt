/*
 * Drives a send-coin screen by collecting the nonce, the fee-token balance, the paymaster exchange
 * rate, the network gas price and the gas limit, then building transaction extras and opening the
 * review screen. A refresh starts the balance and nonce requests and, separately, the gas-price
 * request, which hands its result to the gas-limit estimate. That estimate stores gasLimit,
 * remembers the price in selectedGasPrice, publishes gasPriceState and clears busy. Switching the
 * fee token cancels the three tracked jobs, clears paymasterRate and, once the chain is updated,
 * reloads the balance and then the gas limit with the remembered price. paymasterRate and gasLimit
 * are shared state read by the fiat conversions, estimateGasLimit and estimateGasCost.
 */
package ai.lorrenex.ui.viewmodel

import ai.selbenex.utils.LogUtils
import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.manager.evm.getEvmManager
import ai.lorrenex.config.App
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.GasPriceBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.bean.PriceTime
import ai.lorrenex.data.blockchain.Balances
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.local.GasLimitResponse
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.data.local.NonceResponse
import ai.lorrenex.ext.launch
import ai.lorrenex.ext.requestAsyncWithTag
import ai.lorrenex.ext.requestData
import ai.lorrenex.ext.requestLaunch
import ai.lorrenex.ui.activity.PointsActivity
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.wallet.aalibrary.AAConstantData
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.EventBus
import unnamed.AddressValidator
import unnamed.AppLogger
import unnamed.ErrorFilter
import unnamed.ErrorMessageChecker
import unnamed.LoadingDialogUtils

/**
 * 发送页面的ViewModel，负责管理转账相关的状态和逻辑
 */
class SendCoinViewModel : BaseViewModel() {

    /**
     * Written on gas-limit success and in the gas-limit completion handler; selectFee only reloads
     * balance and gas limit while this is non-null, so a fee switch before any gas-limit attempt
     * fetches nothing further.
     */
    private var selectedGasPrice: GasPriceBean? = null
    /**
     * Set only by a non-null paymaster response, cleared by selectFee or a null response;
     * convertToFiat returns zero while it is null, and convertGasValueToFiat picks its 18-decimal
     * path.
     */
    var paymasterRate: PaymasterExchangeRateRes? = null
        private set


    /** 
     * 用于管理Gas Limit相关的异步任务。
     * 发起新的Gas Limit请求前会先取消旧的任务，同一时间只管理一个Gas Limit相关异步操作。
     */
    private var gasLimitJob: kotlinx.coroutines.Job? = null
    /**
     * Assigned only by the on-chain balance branch of fetchFeeTokenBalance; the zero-address
     * points branch starts no job here.
     */
    private var feeBalanceJob: kotlinx.coroutines.Job? = null
    /**
     * Holds the latest paymaster-rate request so selectFee, reset and a fresh balance result can
     * cancel it.
     */
    private var paymasterJob: kotlinx.coroutines.Job? = null

    /**
     * A fee token with exactly this address is funded from walletPoints.totalPoints instead of an
     * on-chain balance query.
     */
    val zeroAddress = "0x0"

    /**
     * Starts true, so the screen reads as busy until a gas-limit result, one of the error
     * callbacks, reset or a mismatch in selectFee sets it false.
     */
    private val _busy = mutableStateOf(true)
    val busy: MutableState<Boolean> get() = _busy

    /**
     * Non-null only after a gas-limit attempt finished without cancellation; reset and selectFee
     * set it back to null.
     */
    private val _gasPriceState = mutableStateOf<GasPriceBean?>(null)
    val gasPriceState: MutableState<GasPriceBean?> get() = _gasPriceState

    /**
     * Only setLoading writes it: refresh sets true and reset sets false.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    /** fee余额 */
    var feeBalance: BigInteger = BigInteger.ZERO
        private set


    /** nonce */
    var nonce: String = ""
        private set


    /** gasLimit */
    var gasLimit = GasLimitResponse("", "", "", "")
        /**
         * Starts as four empty strings; a failed estimate stores "0" and "0x0" values, and
         * estimateGasCost reads its gasLimit field.
         */
        private set


    /** gasValue */
    private var gasValue = BigInteger.ZERO

    /** 是否显示代币不匹配对话框 */
    val showTokenMismatch = mutableStateOf(false)

    /**
     * submitTransfer only reads this as a guard against double submission; nothing in this class
     * writes it.
     */
    val submitting = MutableStateFlow(false)


    /** 积分信息 */
    val walletPoints = mutableStateOf<PointsRes?>(null)

    /**
     * 从服务器获取最新的 nonce 数据
     */
    fun fetchNonce(assetViewModel: AssetDetailViewModel){
        // Queries the nonce for the EVM account and wallet address; the assetViewModel argument
        // plays no part in the request.
        requestData(
            request = {
                getWalletManager().getWalletNonce(getWalletManager().evmAccount, getWalletManager().walletAddress)
            }
        ) { nonceResponse: NonceResponse ->
            if (nonceResponse.hasError()) {
                // On an error response the nonce keeps its previous value, which is an empty
                // string before the first success.
                AppLogger.showToast(nonceResponse.error)
            } else {
                nonce = nonceResponse.nonce
            }
        }
    }

    /**
     * 处理 paymaster 汇率数据
     * @param fixedToken 当前选中的代币
     * @param approveCallback 下一步的回调
     */
    private fun fetchPaymasterData(fixedToken: FixedTokenDTO, approveCallback: () -> Unit) {
        // The returned job is stored so later fee switches can cancel it; the chain lookup throws
        // if no current blockchain is set.
        paymasterJob = getEvmManager().fetchPaymasterExchangeRate(
            StableConfig.getCurrentBlockChain()!!.chain_id,
            fixedToken.address,
            { e ->
                LogUtils.debugInfo("CheckJob", "paymasterExchangeRate error $e")
                // On failure approveCallback is never run, so a gas-limit reload chained after it
                // in selectFee does not happen.
                busy.value = false
                if (ErrorFilter.shouldLog(e)) {
                    AppLogger.logError(e)
                }
                LoadingDialogUtils.dismiss()
            },
            paymasterDataCallback@{ res ->
                LogUtils.debugInfo("CheckJob", "paymasterExchangeRate success")
                // approveCallback runs only for a non-null rate; a null response shows a toast,
                // clears the rate and leaves busy unchanged.
                if (res != null) {
                    paymasterRate = res
                    approveCallback()
                } else {
                    AppLogger.showToast(R.string.fee_not_found)
                    paymasterRate = null
                }
            }
        )
    }

    /**
     * 获取当前网络的gas price
     * @param feeToken 当前选中的代币
     * @param assetViewModel 资产视图模型
     */
    private fun fetchRpcGasPrice(feeToken: FixedTokenDTO, assetViewModel: AssetDetailViewModel) {
        LogUtils.debugInfo(
            "CheckJob",
            "getRpcGasPrice"
        )
        // The returned job is not stored, so reset and selectFee cannot cancel this request; on
        // success the whole price bean goes to fetchGasLimit with an empty callback.
        requestData(
            request = {
                getWalletManager().getGasPrice(StableConfig.getCurrentBlockChain()!!.chain_id)
            },
            callbackError = getRpcGasPriceError@{ error ->
                LogUtils.debugInfo("CheckJob", "getRpcGasPrice error $error")
                // Only busy is cleared here; gasPriceState stays as it was and no gas limit is
                // requested.
                busy.value = false

                if (ErrorFilter.shouldLog(error)) {
                    AppLogger.logError(error)
                }
            },
            showErrorToast = false,
            showDefaultCancelToast = false,
            useScope = false,
            callback = { rpcGasPriceBean ->
                LogUtils.debugInfo(
                    "CheckJob",
                    "getRpcGasPrice and getGasLimit"
                )
                fetchGasLimit(
                    rpcGasPriceBean,
                    feeToken,
                    assetViewModel
                )
            }
        )
    }

    /**
     * 获取钱包积分信息
     * @param assetViewModel 资产视图模型
     */
    fun fetchWalletPoints(assetViewModel: AssetDetailViewModel) {
        // Without a keystore nothing is requested and walletPoints keeps its current value.
        if (StableConfig.getKeystoreOrNull() != null) {
            // On success the points are stored before selectFeeToken runs, because that method
            // reads walletPoints; the same PointsRes is then posted on the default EventBus.
            requestAsyncWithTag(
                request = { getWalletPoints() },
                tag ="getWalletPoints",
                showErrorToast = true,
                useScope = false
            ) { pointsRes ->
                walletPoints.value = pointsRes
                // 更新费用代币选择
                selectFeeToken(assetViewModel)
                // 对外发布事件，通知界面积分余额已更新
                EventBus.getDefault().post(pointsRes)
            }
        }
    }

    //region 初始化

    /**
     * 重置所有状态
     */
    fun reset() {
        // Clears loading, gasPriceState and busy and cancels the tracked jobs, but leaves
        // paymasterRate, gasLimit, nonce, feeBalance and selectedGasPrice as they are.
        setLoading(false)
        _gasPriceState.value = null
        _busy.value = false
        // 取消所有正在进行的操作
        cancelJob(gasLimitJob)
        cancelJob(feeBalanceJob)
        cancelJob(paymasterJob)
    }

    /**
     * 初始化数据
     * @param assetViewModel 资产视图模型
     */
    fun initData(assetViewModel: AssetDetailViewModel) {
        // 获取费用代币余额，传入当前资产视图模型
        fetchFeeTokenBalance(
            assetViewModel.feeToken,
            assetViewModel,
            {}
        )
        // 获取nonce
        fetchNonce(assetViewModel)
    }

    //endregion 初始化

    /**
     * 设置发送状态
     * @param value 是否正在发送
     */
    fun setLoading(value: Boolean) {
        // Writes the flow directly, so collectors of loading see every change.
        _loading.value = value
    }

    /**
     * 将代币数量转换为法币价值
     * @param integer 代币数量
     * @param assetViewModel 资产视图模型
     * @return 法币价值
     */
    fun convertToFiat(
        integer: BigInteger,
        assetViewModel: AssetDetailViewModel
    ): BigDecimal {
        // Scales the rate down by the fixed token's decimals with truncation, then multiplies by
        // the amount: a rate of 2500000 with 6 decimals gives 2.500000, and an amount of 1000
        // gives 2500.000000; a null rate gives zero.
        val feeToken = assetViewModel.fixedToken
        return paymasterRate?.let { rate ->
            BigDecimal(rate.exchangeRate).divide(
                BigDecimal.TEN.pow(feeToken.decimals),
                feeToken.decimals,
                RoundingMode.DOWN
            )
        }?.multiply(
            BigDecimal(integer)
        ) ?: BigDecimal.ZERO
    }

    /**
     * 选择支付费用的代币
     * @param item 选择的代币信息
     * @param assetViewModel 资产视图模型
     */
    fun selectFee(
        item: FixedTokenDTO,
        assetViewModel: AssetDetailViewModel
    ) {
        // Busy is raised before the mismatch check so the screen blocks at once; a mismatch lowers
        // it again and changes nothing else.
        busy.value = true
        // 检查代币一致性，如果不一致则直接返回
        if (checkTokenMismatch(item, assetViewModel)) {
            busy.value = false
            return
        }

        // In-flight results for the previous fee token would otherwise overwrite feeBalance,
        // paymasterRate or gasLimit after the switch.
        cancelJob(gasLimitJob)
        cancelJob(feeBalanceJob)
        cancelJob(paymasterJob)

        // 更新界面状态
        assetViewModel.setFeeToken(item)
        // Clearing both forces the next gas estimate to use the new token's rate and hides the old
        // price until a new gas limit arrives.
        paymasterRate = null
        gasPriceState.value = null
        // 在当前链上切换费用代币
        val currentChain = StableConfig.getCurrentBlockChain()!!
        getWalletManager().updateBlockChain(
            this, currentChain.copy(
                feeToken =  item
            )
        ) {
            // With no remembered price nothing is fetched and busy stays true; otherwise the
            // balance (and, for a non-default token, the rate) loads first, so estimateGasLimit
            // receives the new paymasterRate.
            if (selectedGasPrice != null) {
                fetchFeeTokenBalance(item, assetViewModel) {
                    fetchGasLimit(selectedGasPrice!!, item, assetViewModel)
                }
            }
        }
    }

    fun setGasValue(gasValue: BigInteger) {
        this.gasValue = gasValue
    }

    /**
     * 根据当前钱包信息选择合适的费用代币
     */
    fun selectFeeToken(assetViewModel: AssetDetailViewModel){
        // Does nothing without a current chain; V1 keystores always get the default fee tokens.
        StableConfig.getCurrentBlockChain()?.let {
            // 检查是否为V1版本
            if (AAConstantData.isV1Version(StableConfig.getKeystore().version)) {
                // V1版本初始化默认费用代币
                assetViewModel.initFeeTokens()
            } else {
                // 检查积分信息是否已加载
                if (walletPoints.value != null) {
                    // 积分已加载，检查是否支持积分链
                    val isInPointsList = walletPoints.value!!.payChainIds?.find { value -> value == it.chain_id }
                    // payChainIds being null also makes the lookup null, so the default fee tokens
                    // are used; while walletPoints is still null the fee token is left unchanged.
                    if (isInPointsList != null) {
                        // 当前链支持积分支付，设置为积分代币
                        assetViewModel.setFeeToken(FixedTokenDTO.ptsToken())
                    } else {
                        // 当前链不支持积分，使用默认费用代币
                        assetViewModel.initFeeTokens()
                    }
                }
                // 积分未加载时不进行处理，等待积分加载完成
            }
        }
    }

    /**
     * 积分加载完成的回调
     * @param res PointsRes? 积分数据，可能为空
     * @param assetViewModel AssetDetailViewModel 资产视图模型
     */
    fun onPointsLoaded(res: PointsRes?, assetViewModel: AssetDetailViewModel) {
        // A null result triggers a fetch whose success handler itself stores the points and calls
        // selectFeeToken.
        if(res == null) {
            fetchWalletPoints(assetViewModel)
        }
        else{
            walletPoints.value = res
            selectFeeToken(assetViewModel)
        }
    }


    /**
     * 将Gas费用转换为法币价值
     * @param gasValue Gas费用的Wei值
     * @param assetViewModel 资产视图模型
     * @return 法币价值
     */
    fun convertGasValueToFiat(
        gasValue: BigInteger,
        assetViewModel: AssetDetailViewModel
    ): BigDecimal {
        // The parameter shadows the gasValue field. With a zero value or no rate, the wei amount
        // is divided by 10^18, so 21000000000000 gives 0.000021. Otherwise the rate-converted
        // amount is divided by the fee token's decimals, while convertToFiat used the fixed
        // token's decimals.
        val feeToken = assetViewModel.feeToken
        return if (gasValue == BigInteger.ZERO || paymasterRate == null) {
            // Gas为零或没有汇率，按18位精度直接转换
            BigDecimal(gasValue).divide(
                BigDecimal.TEN.pow(18),
                18,
                RoundingMode.DOWN
            )
        } else {
            // 根据代币精度进行转换
            convertToFiat(gasValue, assetViewModel)
                .divide(
                    BigDecimal.TEN.pow(feeToken.decimals),
                    feeToken.decimals,
                    RoundingMode.DOWN
                )
        }
    }

    //region 基础操作
    /**
     * 刷新页面数据
     * @param assetViewModel 资产视图模型
     */
    fun refresh(assetViewModel: AssetDetailViewModel) {
        // Balance, nonce and gas price are requested independently, so the gas-limit estimate
        // reads whatever paymasterRate holds when it runs; the mismatch check here only raises the
        // dialog flag and does not stop the refresh.
        _busy.value = true
        // 获取费用代币余额和nonce
        initData(assetViewModel)
        setLoading(true)
        checkTokenMismatch(assetViewModel.feeToken, assetViewModel)
        // 获取gas费
        fetchRpcGasPrice(assetViewModel.feeToken, assetViewModel)
    }

    /**
     * 打开积分详情页面
     * @param mActivity Activity实例
     */
    fun openPointsDetail(mActivity: Activity) {
        // The bundle is always attached under its key, holding the points only when they have been
        // loaded.
        val intent =
            Intent(mActivity, PointsActivity::class.java)
        val bundle = Bundle()
        if (walletPoints.value != null) {
            bundle.putParcelable(
                "WALLET_POINTS_DETAIL",
                walletPoints.value
            )
        }
        intent.putExtra("BUNDLE_WALLET_POINTS_DETAIL", bundle)
        mActivity.startActivity(intent)
    }

    /**
     * 打开转账确认页面
     * @param context 上下文
     * @param address 目标地址
     * @param amount 转账金额
     * @param selectedGasItem 选中的Gas价格项
     * @param assetViewModel 资产视图模型
     */
    private fun openReviewSend(
        context: Context,
        address: String,
        amount: String,
        selectedGasItem: GasPriceItem,
        assetViewModel: AssetDetailViewModel
    ) {
        // The transaction extra is built inside the request with this view model passed in, and
        // the review screen opens only if that build succeeds.
        val token = assetViewModel.token
        requestData(
            request = {
                buildTransactionExtra(
                    inputValue = amount,
                    mActivity = context,
                    viewModel = this@SendCoinViewModel,
                    selectGas = selectedGasItem,
                    token = token,
                    assetViewModel = assetViewModel,
                    toAddress = address
                )
            },
            showDefaultCancelToast = true,
            useScope = true,
            callback = { startReviewSendActivity(it, context) }
        )
    }

    //endregion 基础操作

    //region 发送交易

    /**
     * 提交转账请求
     * @param mActivity 上下文
     * @param toAddress 目标地址
     * @param value 转账金额
     * @param selectGas 选中的Gas价格项
     * @param assetViewModel 资产视图模型
     */
    fun submitTransfer(
        mActivity: Context,
        toAddress: String,
        value: String,
        selectGas: GasPriceItem,
        assetViewModel: AssetDetailViewModel
    ) {
        // 处理金额字符串，移除末尾的小数点
        val currentAmount = if (value.endsWith(".")) {
            // Only one trailing dot is removed: "12." becomes "12" and a lone "." becomes an empty
            // string.
            value.substring(0, value.length - 1)
        } else {
            value
        }

        // 防止重复提交
        if (submitting.value) {
            // A submission already in progress ends the call before any validation or network
            // work.
            return
        }

        // 检查代币一致性，如果不一致则直接返回
        if (checkTokenMismatch(assetViewModel.feeToken, assetViewModel)) {
            // For V1 keystores with a fee token other than the fixed token the call ends here, and
            // only the mismatch dialog flag is raised.
            return
        }
        
        // Throws if no current blockchain is set; the chain type and id drive both address
        // validation and domain resolution.
        val current = StableConfig.getCurrentBlockChain()!!
        val chainType = current.chain_type
        val chainId = current.chain_id
        
        // 检查地址是否为标准地址格式
        if (!AddressValidator.isValid(chainType, toAddress)) {
            // 如果不是标准地址，进行域名解析
            requestAsyncWithTag(
                request = {
                    resolveDomainRequest(chainType, chainId, toAddress)
                },
                tag = "domainResolver",
                callbackError = { },
                showErrorToast = true,
                showDefaultCancelToast = false,
                useScope = false
            ) { res ->
                // 解析结果处理
                if (res.address.isNotEmpty()) {
                    // 解析成功，可以继续进行转账
                    openReviewSend(
                        context = mActivity,
                        address = res.address,
                        amount = currentAmount,
                        selectedGasItem = selectGas,
                        assetViewModel = assetViewModel
                    )
                } else {
                    // 解析结果为空地址，提示地址错误
                    LoadingDialogUtils.dismiss()
                    // An empty resolved address dismisses the loading dialog and reports an
                    // address error instead of opening the review.
                    AppLogger.showToast(mActivity.getString(R.string.address_error))
                }
            }
            // Stops the direct path so the review opens only from the resolution callback with the
            // resolved address.
            return
        }
        
        // 地址是标准格式，直接进行转账
        openReviewSend(
            context = mActivity,
            address = toAddress,
            amount = currentAmount,
            selectedGasItem = selectGas,
            assetViewModel = assetViewModel
        )
    }

    //endregion 发送交易

    /**
     * 计算剩余余额
     * @param balance 当前余额
     * @param selectGas 已选的Gas价格项
     * @param assetViewModel 资产视图模型
     * @return 剩余余额字符串
     */
    fun calculateRemainingBalance(
        balance: String,
        selectGas: MutableState<GasPriceItem>,
        assetViewModel: AssetDetailViewModel
    ): String {
        // Gas is deducted only when the fee token matches the sent token by address and symbol and
        // a price time is chosen; otherwise the balance string comes back unchanged.
        val feeToken = assetViewModel.feeToken
        val fixedToken = assetViewModel.fixedToken
        val token = assetViewModel.token

        // 只有当没有使用其它代币支付费用时，才需要计算剩余余额
        return if (feeToken.address == token.address && 
                  feeToken.symbol == token.symbol && 
                  selectGas.value.priceTime != null) {
            // 根据是否使用代币支付来确定计算方式
            val gasValue = if (feeToken.address != fixedToken.address) {
                // A fee token other than the fixed token is paid through the paymaster, so its gas
                // is converted with the current rate; a null rate makes the deduction zero.
                convertToFiat(
                    selectGas.value.gasValue,
                    assetViewModel
                )
            }else{
                BigDecimal(selectGas.value.gasValue)
            }
            
            // BigDecimal throws NumberFormatException for a non-numeric or empty balance string.
            val remainingBalance = BigDecimal(balance).subtract(gasValue)
            
            // A balance of 100 minus gas of 30 gives "70"; a balance of 10 minus gas of 30, or an
            // exact zero, gives "0.00".
            if (remainingBalance > BigDecimal.ZERO) {
                remainingBalance.stripTrailingZeros().toPlainString()
            } else {
                "0.00"
            }
        } else {
            balance
        }
    }

    /**
     * 检查代币一致性并设置错误状态
     * @param feeToken 当前选择的费用代币
     * @return 如果不一致返回true，否则返回false
     */
    private fun checkTokenMismatch(feeToken: FixedTokenDTO, assetViewModel: AssetDetailViewModel): Boolean {
        // Applies only to V1 keystores; the dialog flag is set true here and never reset by this
        // class.
        return if (AAConstantData.isV1Version(StableConfig.getKeystore().version) && feeToken.address != assetViewModel.fixedToken.address) {
            showTokenMismatch.value = true
            true
        } else {
            false
        }
    }

    /**
     * 取消并清理Job
     * @param job 要取消的Job
     */
    private fun cancelJob(job: kotlinx.coroutines.Job?) {
        // Null or finished jobs are ignored; the field keeps its reference to the cancelled job.
        if (job?.isActive == true) {
            job.cancel()
        }
    }

    /**
     * 根据Gas价格计算实际Gas费用
     * @param price 选中的Gas价格项
     * @param assetViewModel 资产视图模型
     */
    fun estimateGasCost(
        price: PriceTime,
        assetViewModel: AssetDetailViewModel
    ): BigInteger {
        // Before any estimate, gasLimit.gasLimit is still an empty string.
        return getWalletManager().estimateFee(
            price,
            gasLimit.gasLimit,
            assetViewModel.feeToken
        )
    }

    /**
     * 处理费用代币余额
     * @param feeToken 费用代币
     * @param assetViewModel 资产视图模型
     * @param approveCallback 完成后的回调
     */
    private fun fetchFeeTokenBalance(
        feeToken: FixedTokenDTO,
        assetViewModel: AssetDetailViewModel,
        approveCallback: () -> Unit
    ) {
        // 费用代币地址为0x0时，以积分余额作为费用余额
        if (feeToken.address == zeroAddress) {
            // The total is parsed as an integer string and a missing value gives zero; the rate
            // fetch then runs without any balance job.
            feeBalance = walletPoints.value?.totalPoints?.let {
                BigInteger(it)
            } ?: BigInteger.ZERO
            // 获取paymaster汇率数据
            fetchPaymasterData(feeToken, approveCallback)
            return
        }

        // 获取费用代币余额
        LogUtils.debugInfo("CheckJob", "getFeeTokenBalance Start")
        // Only one balance request is kept; starting a new one cancels the previous one so its
        // result cannot overwrite feeBalance.
        cancelJob(feeBalanceJob)
        // The !! throws inside the request if getBalances returns null, which reaches the error
        // callback below.
        feeBalanceJob = requestData(
            request = {
                getWalletManager().activeChainManager.getBalances(
                    getWalletManager().walletAddress,
                    StableConfig.getCurrentBlockChain()!!.rpcUrl,
                    hashMapOf("CONTRACT" to feeToken.address)
                )!!
            },
            callbackError = getFeeTokenBalanceError@{ error ->
                LogUtils.debugInfo("CheckJob", "getFeeTokenBalance error  ${error}")

                if (ErrorFilter.shouldLog(error)) {
                    AppLogger.logError(error)
                }
                // Busy clears here, but no approveCallback runs, so a gas-limit reload chained
                // after the balance in selectFee stops at this point.
                busy.value = false

            },
            showErrorToast = false,
            callback = getFeeTokenBalanceHandler@{ balances: Balances ->
                LogUtils.debugInfo("CheckJob", "getFeeTokenBalance success")
                // The default fee token needs no rate, so the callback runs at once; any other
                // token first waits for the paymaster rate.
                feeBalance = balances.balance
                // 如果不是默认费用代币，需要获取 paymaster 数据
                if (feeToken.address != assetViewModel.fixedToken.address) {
                    // Cancels any older rate request before a new one replaces paymasterJob.
                    cancelJob(paymasterJob)
                    // 获取paymaster汇率数据
                    LogUtils.debugInfo(
                        "CheckJob",
                        "getFeeTokenBalance and paymasterExchangeRate"
                    )

                    fetchPaymasterData(feeToken, approveCallback)
                } else {
                    // 默认费用代币，直接回调
                    approveCallback()
                }
            }
        )
    }

    /**
     * 处理 gas 限制
     * @param gasPriceBean Gas价格信息
     * @param assetViewModel 资产视图模型
     * @param approveCallback 完成后的回调
     */
    private fun fetchGasLimit(
        gasPriceBean: GasPriceBean,
        feeToken: FixedTokenDTO, assetViewModel: AssetDetailViewModel,
        approveCallback: () -> Unit = {}
    ) {
        // Only the standard price of the bean is used for the estimate; the whole bean is
        // remembered and published afterwards.
        cancelJob(gasLimitJob)
        val standard = gasPriceBean.standard
        // The current paymasterRate is passed as it is at call time, so it may be null if the rate
        // has not arrived.
        gasLimitJob = requestData(
            request = {
                getWalletManager().estimateGasLimit(
                    assetViewModel.walletAddress, assetViewModel.token, standard, feeToken, paymasterRate
                )
            },
            callbackError = { error ->
                LogUtils.debugInfo("CheckJob", "getGasLimit error $error")
                gasLimit = GasLimitResponse("0", "0x0", "0x0", "0x0")

                when {
                    // An insufficient-fee message shows a toast naming the fee token's symbol;
                    // other errors are logged only if ErrorFilter allows it. approveCallback still
                    // runs either way, but this callback itself neither clears busy nor publishes
                    // the price.
                    ErrorMessageChecker.isInsufficientFee(error.message) -> {
                        AppLogger.showToast(
                            App.context
                                .getString(R.string.fee_insufficient_error, assetViewModel.feeToken.symbol)
                        )
                    }

                    ErrorFilter.shouldLog(error) -> {
                        AppLogger.logError(error)
                    }
                }
                approveCallback()
            },
            showErrorToast = false,
            showDefaultCancelToast = false,
            useScope = false
        ) { gasLimitJsonStr ->
            busy.value = false
            // An error response keeps the previous gasLimit and publishes no price here, though
            // approveCallback still runs.
            LogUtils.debugInfo("CheckJob", "getGasLimit success")

            if (gasLimitJsonStr.hasError()) {
                AppLogger.showToast(
                    App.context
                        .getString(R.string.get_gaslimit_error)
                )
            } else {
                // Demo accounts always receive fixed gas-limit values instead of the server's
                // answer.
                gasLimit = if (CheckDemoAccountDialog.isDemoAccount()) {
                    GasLimitResponse("11623", "0xf23", "0xf23", "0xf23")
                } else {
                    gasLimitJsonStr
                }

                // Remembering the bean lets a later selectFee reuse it for the new fee token's
                // estimate.
                selectedGasPrice = gasPriceBean
                _gasPriceState.value = gasPriceBean
            }
            approveCallback()
        }
        // This handler is attached only if the job is still active at this point. It remembers
        // gasPriceBean in every case, but clears busy and publishes gasPriceBean only when the
        // request finished or failed, not when it was cancelled.
        if (gasLimitJob!!.isActive) {
            // When an older job is cancelled by a newer call, its handler still stores the older
            // bean in selectedGasPrice before the newer request finishes and overwrites it.
            gasLimitJob!!.invokeOnCompletion { cause ->
                LogUtils.debugInfo("CheckJob", "getGasLimit invokeOnCompletion")
                selectedGasPrice = gasPriceBean
                // A cancelled job ends with a CancellationException cause, so busy and
                // gasPriceState are left for the request that replaced it.
                if (cause is CancellationException) return@invokeOnCompletion
                busy.value = false

                _gasPriceState.value = gasPriceBean
            }
        }
    }
}
