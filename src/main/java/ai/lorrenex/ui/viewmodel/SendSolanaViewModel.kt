/*
 * Drives a Solana send screen. It loads the wallet's balance and, for tokens, its token accounts.
 * It then fetches the fee inputs, validates the user's input, and works out where a token transfer
 * goes and which source accounts fund it. Finally it opens ReviewSendActivity with the result.
 * Requests go through requestLaunch, and each step continues in the block that receives its
 * result, so the work chains through callbacks instead of return values. transactionExtra is
 * rebuilt by toReviewSendActivityResolverAddress, filled by prepareSplTransfer and copied by
 * openReviewActivity, and applyGasData must set the gas strings before a send passes validation.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.blockchain.manager.solana.getSolanaManager
import ai.lorrenex.config.App
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.solana.SolanaAccountInfo
import ai.lorrenex.data.solana.SolanaGasData
import ai.lorrenex.data.solana.SolanaGasRes
import ai.lorrenex.data.solana.SolanaTokenAccounts
import ai.lorrenex.data.solana.SolanaTransferAccount
import ai.lorrenex.repository.network.solana.SolanaRpcClient
import ai.lorrenex.ext.requestLaunch
import ai.lorrenex.ui.activity.ReviewSendActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.AddressValidator
import unnamed.AppLogger
import unnamed.CurrencyConverter
import unnamed.DecimalFormatter
import unnamed.LoadingDialogUtils
import java.math.BigDecimal
import java.math.BigInteger

    /**
     * Holds per-screen state shared by the callbacks: balances as raw strings, fees as plain
     * numeric strings, the selected gas values and the transactionExtra being assembled for
     * review.
     */
    class SendSolanaViewModel : BaseViewModel() {

        /**
         * Read by prepareSplTransfer, which draws the amount to send from these accounts in their
         * listed order.
         */
        var tokenAccounts: SolanaTokenAccounts? = null

        val gasLoading = mutableStateOf(true)

        val dataInitialized = mutableStateOf(false)

        /**
         * Holds the balance response's value as a string. prepareSplTransfer parses it with
         * toBigDecimal and compares it against amounts scaled by 10^decimals, so it must hold a
         * plain number.
         */
        var balance: String = ""

        var tokenBalance: String = ""

        /**
         * 0.000005 × 10^9 = 5000, kept as the string "5000.000000". getFinalFee overwrites it and
         * calcTotalFee reads it.
         */
        var baseFee: String = BigDecimal("0.000005").multiply(BigDecimal.TEN.pow(9)).toPlainString()

        /**
         * Same starting value as baseFee but not reassigned here. prepareSplTransfer adds it to
         * the amount when checking a native send against balance.
         */
        var defaultFee: String = BigDecimal("0.000005").multiply(BigDecimal.TEN.pow(9)).toPlainString()

        var gasResponse = mutableStateOf<SolanaGasRes?>(null)

        /**
         * gasPrice and maxGasPrice are set by applyGasData and cleared by resetSendState.
         * toReviewSendActivityResolverAddress refuses to continue while either is empty.
         */
        private var gasPrice = ""

        private var maxGasPrice = ""

        var transactionExtra: TransactionExtra = TransactionExtra()

        /**
         * Fee of the selected gas option, on the same scale that calcGasFee divides by 10^15. It
         * is set by applyGasData and read by calcMaxAmount.
         */
        private var mNativeFeeValue = BigInteger.ZERO

        var loadingFlow = MutableStateFlow(false)

    /**
     * Returns the screen to its loading state. Because the gas strings become empty, a send is
     * rejected until applyGasData runs again.
     */
    fun resetSendState() {
        dataInitialized.value = false
        gasLoading.value = true
        gasPrice = ""
        maxGasPrice = ""
    }

    /**
     * 获取余额初始化gas和data
     */
    fun getSolanaAccountInfo(
        model: AssetDetailViewModel,
        callBack: () -> Unit
    ) {
        // With no current chain it returns before any request, so callBack never runs.
        val blockChainDao = StableConfig.getCurrentChain() ?: return
        requestLaunch({
            fetchSolanaBalance(
                blockChainDao,
                model
            )
        }, "getSolanaBlances", {}, false, false, true) { data ->
            balance = data?.value.toString()
            // A null or empty token address ends the chain here with callBack. Otherwise the token
            // accounts are fetched and handed, with callBack, to sumTokenAccounts.
            val tokenAddress = model.token.address
            if (tokenAddress.isNullOrEmpty()) {
                callBack()
            } else {
                requestLaunch({
                    fetchSolanaTokenAccounts(
                        blockChainDao,
                        model
                    )
                }, "getSolanaBlances", {

                }, false, false, false) {
                    sumTokenAccounts(this@SendSolanaViewModel, callBack, it)
                }
            }
        }
    }

    /**
     * Looks up the address on the current chain's RPC endpoint and passes the result, which may be
     * null, to callBack. getMinimumBalanceForRentExemption and resolveTransferPath treat a null
     * value as an address with no account.
     */
    fun receiveIsNewAddress(address: String, callBack: (SolanaAccountInfo?) -> Unit) {
            val blockChainDao = StableConfig.getCurrentChain() ?: return
            requestLaunch({
                SolanaRpcClient.getAccountInfo(
                    blockChainDao.rpcUrl,
                    address
                )
            }, "getSolanaAccountInfo", {
            }, true, false, false) {
                callBack(it)
            }
        }

    fun estimateFee(model: AssetDetailViewModel){
        val token = model.token
        val blockChainDao = StableConfig.getCurrentChain() ?: return
        requestLaunch({
            estimateFeeBlockHash(blockChainDao)
        }, "getSolanaRecentBlockHash", {}, false) {
            buildEstimateFeeTransaction(it, model, token, this@SendSolanaViewModel)
        }
    }

    fun getSolanaGas(){
        requestLaunch({
            fetchSolanaGas()
        }, "getSolanaGas", {}, false) {
            // Clearing gasLoading and publishing gasResponse together lets Compose observers show
            // the gas options once they arrive.
            gasLoading.value = false
            gasResponse.value = it
        }
    }

    fun initData(mViewModel: AssetDetailViewModel){
        // estimateFee runs only after the balance, and for tokens the token accounts, have been
        // handled.
        getSolanaAccountInfo(mViewModel){
            estimateFee(mViewModel)
        }
    }

    fun loadData(mViewModel: AssetDetailViewModel) {
        // Set before the requests start, so isDataInitialized reports true as soon as loading
        // begins, not when it finishes.
        dataInitialized.value = true
        initData(mViewModel)
    }

    fun isDataInitialized(): Boolean {
        return dataInitialized.value
    }

    fun calcTotalFee(
        gasData: SolanaGasData,
        mViewModel: AssetDetailViewModel
    ): BigInteger {
        // computeUnitPrice times computeUnitLimit plus baseFee converted to micro-lamports. For
        // example, 1000 × 200000 + 5000 × 10^6 = 5200000000. toBigInteger drops any fraction.
        return gasData.computeUnitPrice.toBigDecimal().multiply(gasData.computeUnitLimit.toBigDecimal()).add(BigDecimal(baseFee).multiply(BigDecimal.TEN.pow(6))).toBigInteger()
    }

    /**
     * Divides by 10^15 to undo the micro-lamport (10^6) and lamport (10^9) scales, so 5200000000
     * gives 0.0000052. Dividing by a power of ten is exact, so the unscaled divide does not throw.
     */
    fun calcGasFee(gasValue: BigInteger, mViewModel: AssetDetailViewModel): BigDecimal {
        return gasValue.toBigDecimal().divide(BigDecimal.TEN.pow(15))
    }

    fun getFinalFee(sendToAddress:String){
        val blockChainDao = StableConfig.getCurrentChain() ?: return
        requestLaunch({
            requestFinalFee(blockChainDao,sendToAddress)
        }, "getSolanaFees", {
            getSolanaGas()
        }, false) {
            // A missing or zero fee value falls back to 5000. getSolanaGas follows either way, so
            // gas is requested after baseFee is updated.
            baseFee = if(it!=null&&it.value!=0L){
                it.value.toString()
            }else{
                "5000"
            }
            getSolanaGas()
        }
    }

        fun getMinimumBalanceForRentExemption(
            mActivity: Context,
            accountInfo: SolanaAccountInfo?,
            value: String,
            callBack: () -> Unit
        ) {
            val blockChainDao = StableConfig.getCurrentChain() ?: return
            // A null account value means the recipient has no account yet. In that case the
            // rent-exemption minimum is fetched and handed with value and callBack to
            // checkMinimumBalanceForRentExemption. An existing account goes straight to callBack.
            if (accountInfo?.value == null) {
                requestLaunch(
                    {
                        requestRentExemption(blockChainDao)
                    },
                    "getMinimumBalanceForRentExemption",
                    {},
                    true
                ) {
                    checkMinimumBalanceForRentExemption(
                        value,
                        mActivity,
                        callBack,
                        it
                    )
                }
            } else {
                callBack()
            }
        }


        fun resolveTransferPath(
            splAddress: String?,
            accountInfo: SolanaAccountInfo?,
            sendToAddress: String?,
            model: AssetDetailViewModel,
            callBack: () -> Unit
        ) {
            // When the recipient account exists and its owner equals the fixed program id, the
            // recipient address itself is stored as splAddress. In every other case the token
            // account is looked up through getHasSplAddress.
            if (accountInfo != null && accountInfo.value != null) {
                val isOwnerSPL =
                    "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA" == accountInfo.value?.owner
                if (isOwnerSPL ){
                    prepareSplTransfer(splAddress,null,model,callBack)
                }else{
                    getHasSplAddress(
                        splAddress,
                        sendToAddress,
                        model,
                        callBack
                    )
                }
            }else{
                getHasSplAddress(
                    splAddress,
                    sendToAddress,
                    model,
                    callBack
                )
            }
        }

        private fun getHasSplAddress(
            address: String?,
            mint: String?,
            model: AssetDetailViewModel,
            callBack: () -> Unit
        ) {
            // The !! calls require both arguments to be non-null when the request runs.
            requestLaunch({
                requestSplAddress(address!!, mint!!)
            }, "getTokenAccountsByOwner", {

            }, false) {
                val valueX = it?.value
                // If token accounts exist, the first one becomes splAddress. If there are none,
                // the associated token address derived from the two arguments becomes
                // newAccountPublicKey. If that derivation throws, the exception is caught and
                // callBack is not reached.
                if (valueX!=null && valueX.isNotEmpty()) {
                    prepareSplTransfer(
                        valueX[0].pubkey,
                        null,
                        model,
                        callBack
                    )
                } else {
                    try {
                        prepareSplTransfer(null, getSolanaManager().getAssociatedTokenAddress(address!!, mint!!), model, callBack
                        )
                    } catch (e: Exception) {

                    }
                }
            }
        }

        fun prepareSplTransfer(
            fromAddress: String?,
            sendToAddress: String?,
            model: AssetDetailViewModel,
            callBack: () -> Unit
        ) {
            val token = model.token
            val fromAddressC = model.walletAddress
            try {
                // Amount in smallest units, so "1.5" with 9 decimals gives 1500000000. Any parse
                // error jumps to the catch at the end, which skips callBack.
                val splAmount =transactionExtra.value.toBigDecimal().multiply(BigDecimal.TEN.pow(token.decimals))
                // A native send must cover the amount plus defaultFee from balance, while a token
                // send is compared against the token's own balance. Either shortfall shows a
                // message and returns without callBack.
                if (token.symbol == "SOL") {
                    transactionExtra.from = fromAddressC
                    if (balance.toBigDecimal()
                            .compareTo(splAmount.add(BigDecimal(defaultFee))) < 0
                    ) {
                        AppLogger.show(
                            "SOL " + App.getContext().getString(R.string.insufficient_balance)
                        )
                        return
                    }
                } else {
                    if (token.balance.toBigDecimal().compareTo(splAmount) < 0) {
                        AppLogger.show(
                            "${token.symbol} " + App.getContext().getString(R.string.insufficient_balance)
                        )
                        return
                    }
                }
                // Only non-null arguments overwrite these fields, so a value already on
                // transactionExtra is kept.
                fromAddress?.let {
                    transactionExtra.splAddress = it
                }
                sendToAddress?.let {
                    transactionExtra.newAccountPublicKey = it
                }
                val solanaTransferList = ArrayList<SolanaTransferAccount>()
                if (token.symbol != "SOL") {
                    var realyAmount = BigDecimal("0")
                    // Takes accounts in order until the amount is covered: whole accounts while
                    // the running sum stays at or below the amount, then only the remainder from
                    // the account that crosses it. For 150 units over accounts of 100 and 80, the
                    // list is 100, then 80 − (180 − 150) = 50. If all accounts together fall
                    // short, each is taken in full.
                    for (account in tokenAccounts?.value.orEmpty()) {
                        // A missing amount becomes an empty string, and toBigDecimal on it throws.
                        // The outer catch then ends the method without callBack.
                        val amount =
                            account.account?.data?.parsed?.info?.tokenAmount?.amount.orEmpty()
                                .toBigDecimal()
                        realyAmount += amount
                        if (transactionExtra.value.toBigDecimal()
                                .multiply(BigDecimal.TEN.pow(token.decimals)) >= realyAmount
                        ) {
                            val e = SolanaTransferAccount()
                            e.amount = amount.stripTrailingZeros().toPlainString()
                            e.pubkey = account.pubkey
                            solanaTransferList.add(e)
                            if (transactionExtra.value.toBigDecimal()
                                    .multiply(BigDecimal.TEN.pow(token.decimals)).compareTo(realyAmount) == 0
                            ) {
                                break
                            }
                        } else {
                            val e = SolanaTransferAccount()
                            e.amount =
                                amount.stripTrailingZeros().toPlainString().toBigDecimal()
                                    .subtract(
                                        realyAmount.subtract(
                                            transactionExtra.value.toBigDecimal().multiply(
                                                BigDecimal.TEN.pow(
                                                    token.decimals
                                                )
                                            )
                                        )
                                    ).toPlainString()
                            e.pubkey = account.pubkey
                            solanaTransferList.add(e)
                            break
                        }
                    }
                    // The split list reaches the review screen as JSON in data.
                    transactionExtra.data = Gson().toJson(solanaTransferList)
                }
                callBack()
            } catch (e: Throwable) {
            }
        }

        fun toReviewSendActivityResolverAddress(
            mActivity: Context,
            toAddress: String,
            inputValue: String,
            selectGas: GasPriceItem,
            mViewModel: AssetDetailViewModel
        ) {
            if (toAddress.isBlank() || !AddressValidator.isValidAddress(
                    BlockChainTypes.SOLANA.chainType,
                    toAddress
                )
            ) {
                AppLogger.show(mActivity.getString(R.string.address_error))
                return
            }

            // Checks run in this order, and the first failure shows its message and returns.
            // transactionExtra is replaced only after all of them pass.
            if (TextUtils.isEmpty(inputValue) || inputValue.toBigDecimal() <= BigDecimal.ZERO) {
                AppLogger.show(mActivity.getString(R.string.amount_error))
                return
            }

            if (gasPrice.isEmpty()) {
                AppLogger.show(mActivity.getString(R.string.gas_price_error))
                return
            }

            if (TextUtils.isEmpty(maxGasPrice)) {
                AppLogger.show(mActivity.getString(R.string.gas_limit_error))
                return
            }

            // Fresh per send, so an earlier send's splAddress/newAccountPublicKey don't carry over.
            transactionExtra = TransactionExtra()
            transactionExtra.value = inputValue
            // The native token (fixed == 1) checks rent exemption; others resolve the recipient's
            // token account. For the latter the destination is passed as splAddress and the token
            // address as sendToAddress, and getHasSplAddress receives them as owner and mint.
            receiveIsNewAddress(
                toAddress,
                SendSolanaViewModelToReviewAddress1(mViewModel, this, mActivity, inputValue, toAddress, selectGas)
            )
        }

        fun applyGasData(gasData: GasPriceItem) {
            // Without priceTime the two price strings keep their previous values, while
            // mNativeFeeValue is still replaced.
            gasData.priceTime?.let {
                gasPrice = it.price
                maxGasPrice = it.maxPrice
            }
            mNativeFeeValue = gasData.gasValue
        }

        fun calcMaxAmount(
            balance: String,
            selectGas: MutableState<GasPriceItem>,
            mViewModel: AssetDetailViewModel
        ): String {
            val token = mViewModel.token
            // fixed == 1 subtracts the selected fee: balance 2000000000 with 9 decimals and fee
            // 5200000000 give 2 − 0.0000052 = 1.9999948. Other tokens return the whole balance.
            // The result is negative when the fee exceeds the balance.
            val amount = if (token.fixed == 1) {
                var fee =
                    mNativeFeeValue.toBigDecimal().divide(BigDecimal.TEN.pow(15))
                (balance.toBigDecimal().divide(BigDecimal.TEN.pow(token.decimals))).subtract(fee)
            } else {
                (balance.toBigDecimal().divide(BigDecimal.TEN.pow(token.decimals)))
            }
            return DecimalFormatter.format(amount, 4, 6)
        }

    /**
     * Builds the review payload from transactionExtra, so splAddress, newAccountPublicKey and data
     * set by prepareSplTransfer carry through. copy overrides the chain, addresses, amount, gas
     * and display fields. selectGas.priceTime must be non-null or the !! throws.
     */
    internal fun openReviewActivity(context: Context, sendToAddress: String, sendAmount: String, selectGas: GasPriceItem, mViewModel: AssetDetailViewModel) {
        LoadingDialogUtils.dismiss()

        val simpleTokenInfo = mViewModel.token
        val nativeCoin = mViewModel.feeToken

        val priceStr = simpleTokenInfo.price

        // Fiat values for the amount and the fee come from the token's and the fee token's prices
        // and are stored as display strings in the payload.
        val coinToCny =
            CurrencyConverter.toFiatValue(priceStr, sendAmount)

        val gasFee = calcGasFee(
            selectGas.gasValue,
            mViewModel
        )
        val gasFeeC = CurrencyConverter.toFiatFee(
            nativeCoin.price,
            gasFee
        )

        val maxPrice = selectGas.priceTime!!.maxPrice

        val extra = transactionExtra.copy(
            chain_type = simpleTokenInfo.chainType,
            chain_id = simpleTokenInfo.chainId,
            from = getWalletManager().walletAddress,
            to = sendToAddress,
            value = sendAmount,
            gasPrice = selectGas.priceTime!!.price,
            maxGasPrice = maxPrice,
            gasLimit = selectGas.priceTime!!.maxPrice,
            contractAddress = simpleTokenInfo.address,
            symbol = simpleTokenInfo.symbol,
            decimal = simpleTokenInfo.decimals,
            feeContractAddress = nativeCoin.address,
            feeSymbol = nativeCoin.symbol,
            feeDecimal = nativeCoin.decimals,
            feeValue = DecimalFormatter.formatFee(gasFee),
            fixed = simpleTokenInfo.fixed,
            tokenAboutPrice = CurrencyConverter.formatFiatValue(coinToCny),
            feeAboutPrice = CurrencyConverter.formatFiatFee(DecimalFormatter.normalize(gasFeeC)),
            nonce = "",
        )

        // The payload is nested: a Parcelable under TRANSACTION_DATA inside a bundle stored as
        // BUNDLE_TRANSACTION.
        val intent = Intent(context, ReviewSendActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("TRANSACTION_DATA", extra)
        intent.putExtra("BUNDLE_TRANSACTION", bundle)
        context.startActivity(intent)
    }
}
