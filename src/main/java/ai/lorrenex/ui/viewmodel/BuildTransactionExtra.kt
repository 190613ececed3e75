/*
 * Checks the send form's amount, gas and nonce, estimates the fee, verifies balances and then
 * fills a TransactionExtra for review. Each failed check shows a toast and returns null, so
 * callers get either a complete record or nothing. The amount and fee are compared as integers in
 * the token's smallest unit, while the display values are produced separately as fiat figures.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.GasPriceItem
import ai.lorrenex.data.local.TransactionExtra
import android.content.Context
import android.text.TextUtils
import java.math.BigDecimal
import unnamed.AppLogger
import unnamed.CurrencyConverter
import unnamed.DecimalFormatter

internal suspend fun buildTransactionExtra(
    inputValue: String,
    mActivity: Context,
    viewModel: SendCoinViewModel,
    selectGas: GasPriceItem,
    token: TokenTable,
    assetViewModel: AssetDetailViewModel,
    toAddress: String
): TransactionExtra? {
    if (TextUtils.isEmpty(inputValue)) {
        AppLogger.showToast(mActivity.getString(R.string.amount_error))
        return null
    }
    if (viewModel.gasPriceState.value == null || selectGas.priceTime == null) {
        AppLogger.showToast(mActivity.getString(R.string.gas_price_error))
        return null
    }
    if (TextUtils.isEmpty(viewModel.gasLimit.gasLimit)) {
        AppLogger.showToast(mActivity.getString(R.string.gas_limit_error))
        return null
    }
    if (TextUtils.isEmpty(viewModel.nonce)) {
        AppLogger.showToast(mActivity.getString(R.string.nonce_error))
        return null
    }
    // Integer.parseInt throws NumberFormatException if the gas limit text is not a plain integer,
    // because the emptiness check above does not guard against that.
    var fee = getWalletManager().activeChainManager.estimateGasPrice(
        selectGas,
        Integer.parseInt(viewModel.gasLimit.gasLimit)
    )
    // Scales the typed amount to the token's smallest unit. For example, "1.5" with 6 decimals
    // becomes 1500000, and any digits beyond the token's decimals are truncated.
    val tokenAmount = BigDecimal(inputValue).multiply(BigDecimal.TEN.pow(token.decimals)).toBigInteger()
    val feeToken = assetViewModel.feeToken
    val fixedToken = assetViewModel.fixedToken
    // The fee is replaced by the convertToFiat result, with its fraction dropped, only when the
    // fee token and fixedToken have different addresses.
    if (feeToken.address != fixedToken.address) {
        fee = viewModel.convertToFiat(fee, assetViewModel).toBigInteger()
    }
    // When the fee is paid in the sent token, its balance must cover both amount and fee
    if (token.address == feeToken.address && token.symbol == feeToken.symbol) {
        // The balance is also truncated to an integer before it is compared with the amount plus
        // the fee.
        if (BigDecimal(token.balance).toBigInteger().compareTo(fee.add(tokenAmount)) < 0) {
            AppLogger.showToast(mActivity.getString(R.string.insufficient_balance))
            return null
        }
    } else {
        // When the fee is paid in a different token, the amount and the fee are checked against
        // separate balances and report separate errors.
        if (BigDecimal(token.balance).toBigInteger().compareTo(tokenAmount) < 0) {
            AppLogger.showToast(mActivity.getString(R.string.insufficient_balance))
            return null
        }
        if (viewModel.feeBalance.compareTo(fee) < 0) {
            AppLogger.showToast(mActivity.getString(R.string.insufficient_fee))
            return null
        }
    }
    val tokenAboutPriceRaw = CurrencyConverter.toFiat(assetViewModel.token.price, inputValue)
    // For a zero-address fee token, the raw gasValue is used as is and its fiat fee below is
    // forced to zero.
    val feeValue =
        if (feeToken.address != viewModel.zeroAddress)
            viewModel.convertGasValueToFiat(selectGas.gasValue, assetViewModel)
        else
            BigDecimal(selectGas.gasValue)
    val feeValueUSD =
        if (feeToken.address != viewModel.zeroAddress)
            CurrencyConverter.toFiatFee(feeToken.price, feeValue)
        else
            BigDecimal.ZERO

    // These fields are filled only after every check above has passed.
    return TransactionExtra().apply {
        maxGasPrice = selectGas.priceTime.maxPrice
        gasPrice = selectGas.priceTime.price
        gasLimit = viewModel.gasLimit.gasLimit
        chain_type = token.chainType
        chain_id = token.chainId
        from = getWalletManager().walletAddress
        to = toAddress
        value = inputValue
        contractAddress = token.address
        symbol = token.symbol
        decimal = token.decimals
        feeContractAddress = feeToken.address
        feeSymbol = feeToken.symbol
        feeDecimal = feeToken.decimals
        fixed = token.fixed
        nonce = viewModel.nonce
        this.feeValue = DecimalFormatter.formatFee(feeValue)
        tokenAboutPrice = CurrencyConverter.formatTokenAboutPrice(tokenAboutPriceRaw)
        callGasLimit = viewModel.gasLimit.callGasLimit
        verificationGasLimit = viewModel.gasLimit.verificationGasLimit
        preVerificationGas = viewModel.gasLimit.preVerificationGas
        feeAboutPrice =
            CurrencyConverter.formatAboutPrice(DecimalFormatter.format(feeValueUSD))
        // The paymaster address and exchange rate stay unset when no paymaster rate is present.
        viewModel.paymasterRate?.let {
            paymasterAddress = it.paymaster
            exchangeRate = it.exchangeRate
        }
    }
}
