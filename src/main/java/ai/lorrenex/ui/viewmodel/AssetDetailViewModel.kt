/*
 * Holds the state for an asset detail screen: the selected token, a fee token, a fixed token and a
 * paged list of transactions, all in Compose state. On construction it resolves the fee tokens
 * from the current chain config and caches the wallet address. `token` must be assigned before
 * formatValue, loadTransactions or openSwapPage run, because its getter asserts non-null.
 * loadTransactions picks the native or the token endpoint by whether the token address is empty.
 * Page 1 replaces the list and later pages append. The incoming and outgoing views filter that
 * list against the wallet address.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.config.getWalletManager
import ai.lorrenex.data.bean.TransactionBean
import ai.lorrenex.data.bean.TransactionListReq
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.ext.requestLaunch
import ai.lorrenex.ui.activity.WebViewActivity

import android.app.Activity
import android.content.Context
import android.wallet.aalibrary.AAConstantData

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import unnamed.AmountFormatter

class AssetDetailViewModel : BaseViewModel() {
    val zeroAddress = "0x0"

    var pageLimit = 9999

    // refresh data
    val refreshTrigger = mutableIntStateOf(0)

    // 显示的金额
    val displayAmount = mutableStateOf<String>("")

    // token
    private val tokenState = mutableStateOf<TokenTable?>(null)
    private val feeTokenState = mutableStateOf<FixedTokenDTO?>(null)
    private val fixedTokenState = mutableStateOf<FixedTokenDTO?>(null)
    //列表上显示的交易列表
    val transactions = mutableStateListOf<TransactionBean>()
    var walletAddress = ""
        private set

    init {
        initFeeTokens()
        walletAddress = getWalletManager().walletAddress

    }

    fun refresh(){
        // Only the change of value matters: observers of this counter re-run their loading
        // whenever it is bumped.
        refreshTrigger.intValue++
    }

    /**
     * Scales the raw integer string down by 10^decimals and truncates to token.point places, so
     * value "1234567" with decimals 6 and point 2 gives 1.234567, then 1.23. A non-numeric value
     * makes the BigDecimal constructor throw.
     */
    fun formatValue(transaction: TransactionBean):String{
        return AmountFormatter.formatAmount(
            BigDecimal(transaction.value).divide(
                BigDecimal.TEN.pow(token.decimals),
                token.point,
                RoundingMode.DOWN
            )
        )
    }

    fun openExplorer(context: Context) {
        StableConfig.getCurrentBlockChain()?.explorer_url?.let { url ->
            if (url.isNotBlank()) {
                // The explorer URL is a template whose {$addr} placeholder is replaced by the
                // wallet address. An absent or blank URL opens nothing.
                val realUrl = url.replace("{\$addr}", walletAddress)
                WebViewActivity.loadUrl(context, realUrl)
            }
        }
    }
    /**
     * 将UTC时间字符串转换为本地时区时间
     * @param utcTime UTC时间字符串，格式为 yyyy-MM-dd'T'HH:mm:ss'Z'
     * @return 本地时间字符串，格式为 yyyy-MM-dd HH:mm:ss
     */
    fun formatUtcTime(utcTime: String): String {
        // Fresh formatters are built on each call, so no SimpleDateFormat instance is shared
        // between calls.
        val utcSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
        utcSdf.timeZone = TimeZone.getTimeZone("UTC")

        val targetSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        targetSdf.timeZone = TimeZone.getDefault()

        // The trailing Z is matched as a literal, so input lacking it, or in any other shape,
        // makes parse throw ParseException.
        val date = utcSdf.parse(utcTime)!!

        return targetSdf.format(date)
    }


    /**
     * Throws if initFeeTokens found no fee token and setFeeToken was never called.
     */
    val feeToken: FixedTokenDTO
        get() = feeTokenState.value!!

    val fixedToken: FixedTokenDTO
        get() = fixedTokenState.value!!

    /**
     * Reading before any assignment throws, since the backing state starts as null.
     */
    var token: TokenTable
        get() = tokenState.value!!
        set(tokenBean) {
            tokenState.value = tokenBean
        }

    // 外部交易（过滤掉AA交易）
    fun getExternalTransactions(): List<TransactionBean> {
        // The comparison ignores case, so an AA entry-point address in either case is dropped.
        return transactions.filter { tx ->
            !tx.to.lowercase().equals(AAConstantData.enterpoint.value.lowercase())
        }
    }

    fun loadTransactions(page: Int, endBlock: (Boolean) -> Unit) {
        // A missing current chain throws here, before any request starts.
        val chainData = StableConfig.getCurrentBlockChain()!!
        requestLaunch(
            {
                // Requests ten items per page, filtered by the token address.
                val req = TransactionListReq(
                    walletAddress,
                    TransactionListReq.Options(10, page),
                    TransactionListReq.Params(
                        token.address, 0, 999999999999
                    )
                )
                //当地址为空时，表示获取主链交易
                if (token.address.isEmpty()) {
                    getStableManager().getNativeTransactionList(
                        chainData.chain_type,
                        chainData.chain_id,
                        req
                    )
                } else {
                    getStableManager().getTokenTransactionList(
                        chainData.chain_type,
                        chainData.chain_id,
                        req
                    )
                }
            },
            "getTransactionList", { endBlock(false) },
            false,
            false,
            true,
            false,
            { list ->
                endBlock(true)
                // A null or empty result leaves the list untouched, even for page 1, so a refresh
                // that returns nothing keeps the old rows.
                if (!list.isNullOrEmpty()) {
                    if (page == 1) {
                        transactions.clear()
                        transactions.addAll(list)
                    } else {
                        transactions.addAll(list.toList())
                    }
                }
            })
    }

    // 收款
    val incomingTransactions: List<TransactionBean>
        get() = getExternalTransactions().filter { tx ->
            tx.to.lowercase() == walletAddress.lowercase() &&
                    tx.from.lowercase() != walletAddress.lowercase()
        }

    // 付款
    val outgoingTransactions: List<TransactionBean>
        get() = transactions.filter { tx ->
            tx.from.lowercase() == walletAddress.lowercase() || tx.to.isBlank()
        }

    // 初始化 代付token列表
    fun initFeeTokens() {

        val table = StableConfig.getCurrentBlockChain()
        table?.let {

            // With no chain feeToken, the fee token is the first fee_tokens entry, or else the
            // first fixed_tokens entry.
            if (table.feeToken == null) {
                if (table.fee_tokens.isNullOrEmpty()) {
                    if (!table.fixed_tokens.isNullOrEmpty()) {
                        feeTokenState.value = table.fixed_tokens!![0]
                    }
                } else {
                    feeTokenState.value = table.fee_tokens!![0]
                }
            } else {
                if (fixedTokenState.value == null) {
                    // With a chain feeToken, the fixed token is the first fee_tokens entry flagged
                    // fixed == 1.
                    fixedTokenState.value = table.fee_tokens?.firstOrNull { fee -> fee.fixed == 1 }
                }
                // A chain feeToken at "0x0" is replaced by the first fee_tokens entry. If that
                // list is empty, the fee token stays unset.
                if (table.feeToken!!.address == zeroAddress) {
                    if (!table.fee_tokens.isNullOrEmpty()) {
                        feeTokenState.value = table.fee_tokens!![0]
                    }
                } else {
                    feeTokenState.value = table.feeToken
                }
            }
            // If no fixed token has been found yet, the first fixed_tokens entry flagged fixed ==
            // 1 is used.
            if (fixedTokenState.value == null) {
                fixedTokenState.value = it.fixed_tokens?.firstOrNull { fixed -> fixed.fixed == 1 }
                return
            }
        }
    }

    fun isCorporateWallet2(): Boolean {
        return StableConfig.getKeystore().isCorporateWallet()
    }

    fun setFeeToken(feeToken: FixedTokenDTO) {
        feeTokenState.value = feeToken
    }

    fun openSwapPage(activity: Activity) {
        // Throws if the token has no swap_url.
        WebViewActivity.loadUrl(activity, token.swap_url!!)
    }

}
