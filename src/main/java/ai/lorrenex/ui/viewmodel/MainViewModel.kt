/*
 * Holds the state of a wallet home screen and runs the loads that fill it: Compose states and
 * StateFlows for sheets, dialogs, tokens, points, corporate info and the chain list. Chain loading
 * is the main path: getChainList fetches all chains, seeds currentChain and calls initData, then
 * loadTokenList. loadTokenList shows tokens stored in the database, fetches the remote token list,
 * and merges new tokens through loadDbToken. updateTokenListBalance then queries each balance
 * on-chain and writes the tokens back to the database and to tokenList. Most methods read shared
 * global state from StableConfig and walletManager, and many of them require
 * StableConfig.currentChain to be set before they run.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.blockchain.manager.evm.EvmManagerUtil
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.StringIdException
import ai.lorrenex.config.getClientId
import ai.lorrenex.config.stableManager
import ai.lorrenex.config.walletManager
import ai.lorrenex.data.bean.CorporateTypeRes
import ai.lorrenex.data.bean.EntinfoRes
import ai.lorrenex.data.bean.MessageCreateReq
import ai.lorrenex.data.bean.PointsRes
import ai.lorrenex.data.bean.UploadKeyReq
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.AppDeviceEvent
import ai.lorrenex.ext.launchSafe
import ai.lorrenex.ext.launchTask
import ai.lorrenex.ext.requestApi
import ai.lorrenex.ext.requestResult
import ai.lorrenex.ext.runBlockingSafe
import ai.lorrenex.repository.ApiRepository
import ai.lorrenex.repository.database.AppDatabase
import ai.lorrenex.ui.activity.AssetDetailActivity
import ai.lorrenex.ui.activity.CreateCorporateWalletActivity
import ai.lorrenex.ui.activity.WalletManagerActivity
import ai.lorrenex.ui.customui.dialog.CheckDemoAccountDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.wallet.aalibrary.AAConstantData
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.web3j.crypto.Keys
import unnamed.CustomDialogManager
import unnamed.GsonUtil
import unnamed.JsonUtil
import unnamed.ToastUtil
import unnamed.UiTokenItem
import unnamed.defaultUiTokenList

class MainViewModel : BaseViewModel() {

    companion object {
        /**
         * Key of the Parcelable inside the inner Bundle; the outer Intent extra key is the same
         * text prefixed with "BUNDLE_".
         */
        private const val TOKEN = "TOKEN"
        private const val WALLET_POINTS_DETAIL = "WALLET_POINTS_DETAIL"
        private const val ACTIVITY_BUNDLE_TOKEN = "BUNDLE_$TOKEN"
        private const val ACTIVITY_BUNDLE_WALLET_POINTS_DETAIL = "BUNDLE_$WALLET_POINTS_DETAIL"
    }

    /**
     * Chain selected on this screen, separate from StableConfig.currentChain; getChainList seeds
     * it from StableConfig when it is null, and switchToCurrentChain and confirmPassword act on
     * it.
     */
    private var currentChain: BlockChainTable? = null

    /**
     * Set only by initData, when the keystore version is not new and no newer update version has
     * been stored; dismissUpdateDialog clears it.
     */
    private val showUpdateDialog: MutableState<Boolean> = mutableStateOf(false)

    //切换链的Flow
    private var switchChainFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Read-only views of the sheet flows. Writes go through the set...SheetVisible methods, which
     * change nothing for a demo account.
     */
    private val switchChainState: StateFlow<Boolean> = switchChainFlow

    //接收收款
    private var receiveFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val receiveState: StateFlow<Boolean> = receiveFlow
    private var addTokenFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    private val addTokenState: StateFlow<Boolean> = addTokenFlow

    //展示
    private val showEmptyState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Grows only through updateUiTokenList, which skips any entry already present by equality;
     * nothing in this class removes items.
     */
    private var tokenList: SnapshotStateList<TokenTable> = mutableStateListOf()

    private var keystoreVersion: MutableState<String> = mutableStateOf("")

    private var corporateName: MutableState<String> = mutableStateOf("")
    /**
     * Plain accumulator fed by addTotalBalance; it reaches totalBalanceState only when
     * resetTotalBalance runs while tokenList is empty.
     */
    private var totalBalance: BigDecimal = BigDecimal.ZERO

    private val totalBalanceState = mutableStateOf(totalBalance)

    /**
     * Wallet address used as the owner address in queryBalance and addCustomEvmToken;
     * loadTokenList fills it only while it is empty, and initData always overwrites it.
     */
    private var walletKey = mutableStateOf("")

    private val chainLoading: MutableState<Boolean> = mutableStateOf(false)

    private var walletPoints: PointsRes? = null
    /**
     * Starts true; initData sets it to false unless the stored backup equals the keystore's
     * walletKey.
     */
    private var walletKeyMatched: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Time of the last back press in milliseconds. Because it starts at 0, the first press always
     * shows the toast.
     */
    private var lastBackPressTime: Long = 0
    private var pointsText = mutableStateOf("0")
    private var entInfo: MutableState<EntinfoRes?> = mutableStateOf(null)

    //UITokenList
    private var uiTokenList = mutableStateOf(emptyList<UiTokenItem>())

    private var showChainList: MutableState<List<BlockChainTable>> = mutableStateOf(emptyList())

    private var approvalNotices: MutableState<Boolean> = mutableStateOf(false)

    fun getPointsText() = pointsText

    fun getWalletKeyMatched() = walletKeyMatched

    fun getEntInfo() = entInfo

    fun getKeystoreVersion() = keystoreVersion

    fun getWalletPoints() = walletPoints

    fun getTotalBalance(): BigDecimal = totalBalance

    fun getTotalBalanceState() = totalBalanceState

    fun getTokenList(): SnapshotStateList<TokenTable> = tokenList

    fun getUiTokenList(): MutableState<List<UiTokenItem>> = uiTokenList

    fun getCurrentChain(): BlockChainTable? = currentChain

    fun getChainLoading() = chainLoading

    fun getSwitchChainState(): StateFlow<Boolean> = switchChainState

    fun getReceiveState(): StateFlow<Boolean> = receiveState

    fun getAddTokenState(): StateFlow<Boolean> = addTokenState

    fun getShowChainList() = showChainList

    fun isShowUpdateDialog() = showUpdateDialog.value

    fun getWalletKeyState() = walletKey

    fun getApprovalNotices() = approvalNotices

    /**
     * runIfNotDemoAccount gates the write, so for a demo account the flow keeps its old value.
     */
    fun setAddTokenSheetVisible(isVisible: Boolean) {
        CheckDemoAccountDialog.runIfNotDemoAccount {
            addTokenFlow.value = isVisible
        }
    }

    fun isEmptyStateShown(): Boolean = showEmptyState.value

    fun dismissEmptyState() {
        showEmptyState.value = false
    }

    fun displayEmptyState() {
        showEmptyState.value = true
    }

    fun setReceiveSheetVisible(isVisible: Boolean) {
        CheckDemoAccountDialog.runIfNotDemoAccount {
            receiveFlow.value = isVisible
        }
    }

    fun setSwitchChainSheetVisible(isVisible: Boolean) {
        CheckDemoAccountDialog.runIfNotDemoAccount {
            switchChainFlow.value = isVisible
        }
    }

    /**
     * 处理返回键逻辑
     * 2秒内连续按返回键才会退出应用
     */
    fun handleBackPress(mActivity: Activity) {
        // Example: a press at 10000 ms shows the toast and records 10000. A press at 11500 gives a
        // difference of 1500, which is at most 2000, so finishAffinity closes every activity of
        // the task. A press at 12500 instead would give 2500, show the toast again and restart the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000L) {
            // 第一次按返回键
            Toast.makeText(
                mActivity, mActivity.getString(R.string.again_press_to_exit), Toast.LENGTH_SHORT
            ).show()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            ActivityCompat.finishAffinity(mActivity)
        }
    }

    fun loadNotice() {
        val clientId = walletManager.getClientId()
        // No loading indicator or toast is shown; on success only approvalNotices is updated, from
        // needApprovalMessages.
        requestResult(
            { ApiRepository.notice(clientId) },
            "notice",
            isShowLoading = false,
            isShowToast = false
        ) { res ->
            getApprovalNotices().value = res.needApprovalMessages
        }
    }

    fun setCurrentChain(blockChainTable: BlockChainTable) {
        currentChain = blockChainTable
    }

    fun clearCurrentChain() {
        currentChain = null
    }

    fun dismissUpdateDialog() {
        showUpdateDialog.value = false
        // Stores the current new version so that initData's check on the stored update version can
        // keep the dialog hidden on later runs.
        stableManager.setUpdateVersion(AAConstantData.newVersion())
    }

    /**
     * @param point 积分详情
     */
    fun updatePoints(point: PointsRes) {
        // Updates both the stored object and the displayed text; setWalletPoints below replaces
        // only the object and leaves pointsText unchanged.
        walletPoints = point
        pointsText.value = point.totalPoints
    }

    fun setWalletPoints(points: PointsRes?) {
        walletPoints = points
    }

    fun shareInvite(context: Context) {
        // When no points have been loaded yet, a fixed fallback text is shared instead of the
        // server's invite text.
        val inviteText =
            if (walletPoints != null) walletPoints!!.inviteText else "https://invite.example"
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, inviteText)
        }

        // Wraps the send intent in a system chooser titled with the app name.
        val shareIntent = Intent.createChooser(sendIntent, context.getString(R.string.app_name))
        context.startActivity(shareIntent)
    }

    fun addTotalBalance(tokenPrice: BigDecimal) {
        // Only changes the private total; no state is published here.
        totalBalance = totalBalance.add(tokenPrice)
    }

    fun resetTotalBalance() {
        totalBalance = BigDecimal.ZERO
        if (tokenList.isEmpty()) {
            totalBalanceState.value = totalBalance
        }
    }

    fun updateTokenPrice(
        tokenCurrencyPrice: BigDecimal, tokenBean: TokenTable
    ) {
        //更新代币数据库
        viewModelScope.launch {
            // Mutates the caller's object before the upsert. toPlainString avoids exponent
            // notation, so 1E-7 is stored as "0.0000001".
            tokenBean.last_price = tokenCurrencyPrice.toPlainString()
            AppDatabase.getInstance().getTokenDao().insertOrUpdate(tokenBean)
        }
    }

    /**
     * 仅当已选链、已启用链和账户都存在时执行点击回调
     */
    fun checkChainReady(click: () -> Unit) {
        // All three global values must be present; otherwise the click is dropped silently.
        if (StableConfig.currentChain != null && StableConfig.enabledChains.isNotEmpty() && StableConfig.account != null) {
            click()
        }
    }

    fun loadTokenList(chainType: String, chainId: String, isShowLoading: Boolean = true) {
        // Requires StableConfig.currentChain to be non-null because of the !! below. Loads stored
        // tokens for the wallet address and the chain's chainFlag with a non-cancelable task.
        launchTask({
            AppDatabase.getInstance().getTokenDao()
                .findTokens(walletManager.getWalletAddress(), StableConfig.currentChain!!.chainFlag)
        }, isShowLoading = isShowLoading, isCancelable = false) { list ->
            if (list.isNotEmpty()) {
                // Stored tokens are shown immediately, before the remote list arrives.
                updateUiTokenList(list)
            }
            // The remote token list is fetched only after the database read succeeds; on success
            // the two lists are merged by loadDbToken.
            requestApi(
                { ApiRepository.getTokenList(chainType, chainId) },
                "getTokenList",
                {},
                isShowLoading,
                isShowToast = false,
                isCancelable = false
            ) { remoteTokens ->
                loadDbToken(list, remoteTokens)
            }
        }
        // Runs right after the task is launched, not after it finishes, and fills wallet info only
        // the first time and only when keystoreState holds a value.
        if (walletKey.value.isEmpty()) {
            if (StableConfig.keystoreState.value != null) {
                walletKey.value = walletManager.walletAddress
                keystoreVersion.value = StableConfig.keystoreState.value?.keystoreVersion.toString()
                corporateName.value = StableConfig.keystoreState.value?.theSelectedCorporateName.toString()
            }
        }
        // The points refresh also runs without waiting for the token load.
        loadWalletPoints()
    }

    fun loadWalletPoints() {
        // Points are requested only when an account exists; failures are silent.
        if (StableConfig.account != null) {
            requestResult(
                { ApiRepository.getWalletPoints() },
                "getWalletPoints",
                isShowLoading = false,
                isShowToast = false
            ) { res ->
                getPointsText().value = res.totalPoints
                setWalletPoints(res)
            }
        }
    }

    fun initData() {
        // Everything in this block, including the update-dialog check and the chain list, is
        // skipped when no chain is selected in StableConfig.
        if (StableConfig.currentChain != null) {
            walletKey.value = walletManager.walletAddress
            keystoreVersion.value = StableConfig.keystoreState.value?.keystoreVersion.toString()
            corporateName.value = StableConfig.keystoreState.value?.theSelectedCorporateName.toString()
            // The dialog shows when the keystore version is not new and the stored update version
            // is either empty or also not new.
            if (!AAConstantData.isNewVersion(keystoreVersion.value)) {
                val updateVersion = stableManager.getUpdateVersion()
                if (!AAConstantData.isNewVersion(updateVersion) || updateVersion.isEmpty()) {
                    showUpdateDialog.value = true
                }
            }
            refreshUiTokenList()
            // The empty callback means nothing waits on the chain list here.
            initShowChainList {}
        }
        val savedWalletKey = walletManager.walletKeyBackup
        // walletKeyMatched is true only when a non-empty backup equals the keystore's walletKey.
        // The early return prevents the false assignment that follows.
        if (!savedWalletKey.isNullOrEmpty() && StableConfig.keystore.walletKey == savedWalletKey) {
            walletKeyMatched.value = true
            return
        }
        walletKeyMatched.value = false
    }

    fun updateKeystoreVersion() {
        keystoreVersion.value = StableConfig.keystoreState.value?.keystoreVersion.toString()
    }

    fun initShowChainList(callBack: () -> Unit) {
        // Requires a current chain state, a non-empty chain catalog and a loaded keystore; if any
        // is missing, only the callback runs.
        if (StableConfig.currentChainState.value != null && StableConfig.allChains.isNotEmpty() && StableConfig.keystoreState.value != null) {
            val allChains = StableConfig.allChains
            val selectedChain = StableConfig.currentChain
            val keystore = StableConfig.keystore
            // A corporate wallet is limited to the chain of its selected corporate, and the
            // selection may switch to that chain.
            if (keystore.isCorporateWallet()) {
                updateKeystoreVersion()
                //查找所选企业所在的链
                var corporateChainId = ""
                // The break leaves only the inner loop, so the outer loop keeps scanning; a later
                // chain holding the same corporate name overwrites corporateChainId, and the last
                // match wins.
                for (chain in keystore.chains) {
                    if (!chain.corporateList.isNullOrEmpty()) {
                        for (data in chain.corporateList!!) {
                            if (keystore.selectedCorporateName == data.corporateName) {
                                corporateChainId = data.chainId
                                break
                            }
                        }
                    }
                }
                // If no catalog chain has the found id, the enabled chains are shown instead.
                val corporateChain = allChains.firstOrNull { it.chain_id == corporateChainId }
                if (corporateChain != null) {
                    showChainList.value = listOf(corporateChain)
                    // Switches the local selection to the corporate chain, marks that chain
                    // enabled and activates it in walletManager.
                    if (selectedChain!!.chain_id != corporateChainId) {
                        setCurrentChain(corporateChain)
                        corporateChain.enable = 1
                        walletManager.activateBlockChain(corporateChain)
                    }
                } else {
                    showChainList.value = StableConfig.enabledChains
                }
            } else {
                showChainList.value = StableConfig.enabledChains
            }
            // selectedChain was captured before any switch above. If it is disabled, an enabled
            // copy is persisted and the chain list is refreshed from enabledChains in the
            // callback; the captured object itself is not changed.
            if (selectedChain!!.enable == 0) {
                val enabledChain = selectedChain.copy(enable = 1)
                walletManager.updateBlockChain(this, enabledChain) {
                    getShowChainList().value = StableConfig.enabledChains
                }
            }
        }
        // Called on every path, including when the preconditions fail.
        callBack()
    }

    fun refreshUiTokenList() {
        uiTokenList.value = defaultUiTokenList()
    }

    /**
     * The chain is activated and its tokens loaded only when the keystore already has a key for
     * its chain type. Otherwise the empty state is shown, and confirmPassword dismisses it after
     * deriving a key.
     */
    fun switchToCurrentChain() {
        val chain = currentChain
        if (chain != null) {
            val keystoreChain = StableConfig.keystore.chains.firstOrNull { it.chaintype == chain.chain_type }
            if (keystoreChain != null) {
                walletManager.activateBlockChain(chain)
                loadTokenList(chain.chain_type, chain.chain_id)
                return
            }
            displayEmptyState()
        }
    }

    internal fun getTokenBalance(tokenBean: TokenTable) {
        // The balance query blocks, so it runs on Dispatchers.Default. It writes the balance into
        // the given tokenBean, and that same object is then upserted on IO.
        launchTask({
            var token: TokenTable? = null
            withContext(Dispatchers.Default) {
                tokenBean.balance = queryBalance(tokenBean)
                token = tokenBean
            }
            token
        }, isShowErrorMsg = false, isShowLoading = true) {
            withContext(Dispatchers.IO) {
                AppDatabase.getInstance().getTokenDao().insertOrUpdate(tokenBean)
            }
        }
    }

    internal fun updateTokenListBalance(list: List<TokenTable>) {
        // Balances are queried one after another. onEach returns the same list with each balance
        // filled in, and that list is what the success block receives.
        launchTask({
            list.onEach { it.balance = queryBalance(it) }
        }, isShowErrorMsg = false, isShowLoading = false) { tokens ->
            withContext(Dispatchers.IO) {
                // Each token is upserted and then the list is passed on together with this view
                // model.
                tokens.forEach { AppDatabase.getInstance().getTokenDao().insertOrUpdate(it) }
                updateUiTokenList(tokens, this@MainViewModel)
            }
        }
    }

    internal fun queryBalance(token: TokenTable): String {
        // Blocks the calling thread until the chain manager answers. The owner is walletKey, the
        // RPC comes from StableConfig.currentChain, and the token's contract address goes under
        // the "CONTRACT" key.
        val balances = runBlockingSafe(showError = false) {
            val chainManager = walletManager.activeChainManager
            val address = getWalletKeyState().value
            val rpcUrl = StableConfig.currentChain!!.rpcUrl
            val params = HashMap<String, String>().apply {
                put("CONTRACT", token.address)
            }
            chainManager.getBalances(address, rpcUrl, params)
        }
        // A failed or empty result, with errors hidden, becomes "0.00".
        return balances?.balance?.toString() ?: "0.00"
    }

    internal fun loadDbToken(dbTokens: List<TokenTable>, remoteTokens: List<TokenTable>) {
        launchSafe({
            // Remote tokens are matched by address only. Example: database [A, B] and remote [B,
            // C] give newTokens [C], which getDbTokenList receives along with the database list.
            val newTokens = remoteTokens.filter { remote -> dbTokens.none { it.address == remote.address } }
            getDbTokenList(dbTokens, newTokens)
        }) { tokens ->
            withContext(Dispatchers.IO) {
                // Balances are refreshed for whatever list getDbTokenList returns.
                updateTokenListBalance(tokens)
            }
        }
    }

    fun confirmPassword(password: String, context: Context) {
        // The password unlocks the stored keypair; everything below runs only when that succeeds.
        launchSafe({ walletManager.getKeypairByPassword(password) }) { keypair ->
            val table = getCurrentChain()
            if (table != null) {
                //为当前链派生新的密钥并加入钱包
                val chainManager = BlockChainTypes.getChainManager(table)
                // Derives this chain's keypair from the wallet mnemonic with an empty second
                // argument; the !! assertions require the mnemonic, public key and path to be
                // present.
                val chainKeypair = chainManager.deriveKeypair(keypair.mnemonic!!, "")
                val chains = StableConfig.keystore.chains.toMutableList()
                // The new chain entry is added to a mutable copy of the chain list, which is then
                // attached to a keystore copy before saving.
                chains.add(StableKeystore.Chain(table.chain_type, chainKeypair.pubKey!!, chainKeypair.path!!, ""))
                val walletKeyNoPrefix = StableKeystore.compressWalletKeyNoPrefix(StableConfig.keystore.walletKey)
                val checksumAddress = Keys.toChecksumAddress(EvmManagerUtil().getEvmAddress(StableConfig.keystore))
                // The new public key is reported together with the wallet key and the EVM checksum
                // address before the keystore is saved.
                stableManager.reportSolanaWallet(
                    chainKeypair.pubKey!!,
                    AppDeviceEvent.CREATEWALLET.event,
                    walletKeyNoPrefix,
                    checksumAddress!!
                )
                val keystore = StableConfig.keystore.copy()
                keystore.chains = chains
                walletManager.saveKeystore(keystore)
                walletManager.activateBlockChain(table)
                loadTokenList(table.chain_type, table.chain_id)
            }
            // Runs in the success block even when no chain is selected on this screen.
            dismissEmptyState()
        }
    }

    /**
     * 加载实体
     */
    fun loadEntInfo(isShowLoading: Boolean, callback: () -> Unit) {
        val clientId = walletManager.getClientId()
        // callback runs in the error handler and again on success, where it runs before the
        // keystore update.
        requestResult(
            { ApiRepository.entInfo(clientId) },
            "entInfo",
            { callback() },
            isShowLoading
        ) { result: Any? ->
            if (result != null) {
                val json = JsonUtil.toJson(result)
                // The untyped result goes through JSON and back to become an EntinfoRes.
                val res = Gson().fromJson(json, EntinfoRes::class.java)
                getEntInfo().value = res
                callback()
                val keystore = StableConfig.keystore
                // Corporate data is merged into the keystore chain whose type matches the
                // response's chain_type; if no chain matches, an empty list is built.
                val chain = keystore.chains.firstOrNull { it.chaintype == res.chain_type }
                val list: MutableList<StableKeystore.CorporateData> = if (chain != null) {
                    if (!chain.corporateList.isNullOrEmpty()) {
                        chain.corporateList!!.toMutableList()
                    } else {
                        ArrayList()
                    }
                } else {
                    ArrayList()
                }
                //已存在同名团队则替换，否则追加
                if (list.isNotEmpty()) {
                    // Replace-or-append by team name. Example: with [TeamA, TeamB] and team TeamB,
                    // index 1 is replaced; with TeamC, the entry is appended as the third item.
                    val index = list.indexOfFirst { it.corporateName == res.team }
                    if (index >= 0) {
                        list[index] = StableKeystore.CorporateData(
                            res.team, res.sign_keys.toMutableList(), res.create_keys.toMutableList(), chainId = res.chain_id
                        )
                    } else {
                        list.add(
                            StableKeystore.CorporateData(
                                res.team, res.sign_keys.toMutableList(), res.create_keys.toMutableList(), chainId = res.chain_id
                            )
                        )
                    }
                } else {
                    list.add(
                        StableKeystore.CorporateData(
                            res.team, res.sign_keys.toMutableList(), res.create_keys.toMutableList(), chainId = res.chain_id
                        )
                    )
                }
                // Assigns the list to every chain of that type. When none matches, the list is
                // assigned nowhere and the keystore is saved unchanged.
                for (keystoreChain in keystore.chains) {
                    if (keystoreChain.chaintype == res.chain_type) {
                        keystoreChain.corporateList = list
                    }
                }
                walletManager.saveKeystore(keystore)
            }
        }
    }

    internal fun updateUiTokenList(list: List<TokenTable>) {
        // Runs on viewModelScope so the snapshot list is changed from the main scope. Order is
        // kept and duplicates by equality are skipped.
        viewModelScope.launch {
            list.forEach {
                if (!tokenList.contains(it)) {
                    tokenList.add(it)
                }
            }
        }
    }

    private fun loadAllBlockchains(
        activity: Activity, isShowLoading: Boolean, callback: (List<BlockChainTable>) -> Unit
    ) {
        // On failure the callback gets the locally enabled chains; on success it gets the fetched
        // list.
        requestApi(
            { ApiRepository.getAllBlockchains() },
            "getAllBlockchains",
            { callback(StableConfig.enabledChains) },
            isShowLoading,
            false,
            false,
            false
        ) { chains ->
            callback(chains)
        }
    }

    fun getChainList(mActivity: Activity, isShowLoading: Boolean, endBlock: () -> Unit = {}) {
        // The list passed to the callback is not used here.
        loadAllBlockchains(mActivity, isShowLoading) {
            // Seeds the local selection and runs initData only the first time.
            // StableConfig.currentChain must be set, or the !! throws.
            if (getCurrentChain() == null) {
                setCurrentChain(StableConfig.currentChain!!)
                initData()
            }
            // endBlock runs before the token load starts.
            endBlock()
            loadTokenList(
                StableConfig.currentChain!!.chain_type,
                StableConfig.currentChain!!.chain_id,
                isShowLoading
            )
        }
    }

    /**
     * 添加自定义Solana代币
     */
    fun addCustomSolanaToken(contractAddress: String, symbol: String) {
        // The fetcher builds the token. getTokenBalance only launches its own task, so
        // addTokenToList runs without waiting for the balance.
        launchTask(AddCustomSolanaTokenFetcher(contractAddress, this, symbol), {}, false, true, false) { token ->
            withContext(Dispatchers.IO) {
                AppDatabase.getInstance().getTokenDao().insertOrUpdate(token)
                getTokenBalance(token)
            }
            addTokenToList(token)
        }
    }

    /**
     * 添加自定义EVM代币
     */
    fun addCustomEvmToken(contractAddress: String) {
        launchTask({
            // Fetches the token's metadata from the active chain manager; a null result throws
            // through the !! and ends the task before anything is stored.
            val chainManager = walletManager.activeChainManager
            val address = getWalletKeyState().value
            val chainFlag = StableConfig.currentChain!!.chainFlag
            val token = chainManager.fetchToken(
                address, contractAddress, chainFlag, StableConfig.currentChain!!.rpcUrl
            )!!
            val tokenDao = AppDatabase.getInstance().getTokenDao()
            //不允许重复添加
            if (tokenDao.findToken(
                    getWalletKeyState().value, StableConfig.currentChain!!.chainFlag, token.address
                ) != null
            ) {
                throw StringIdException(R.string.please_do_not_add_token_repeatedly)
            }
            token
        }, {}, false, true, false) { token ->
            withContext(Dispatchers.IO) {
                AppDatabase.getInstance().getTokenDao().insertOrUpdate(token)
                getTokenBalance(token)
            }
            addTokenToList(token)
        }
    }

    fun openAssetDetail(
        mActivity: Activity,
        tokenBean: TokenTable,
    ) {
        // Nothing happens when no chain is selected in StableConfig.
        if (StableConfig.currentChain != null) {
            val intent = Intent(mActivity, AssetDetailActivity::class.java)

            // Each Parcelable is wrapped in its own Bundle under a "BUNDLE_" key. The points
            // bundle is always attached, and it is empty when no points have been loaded.
            val bndleToken = Bundle().apply {
                putParcelable(TOKEN, tokenBean)
            }
            intent.putExtra(ACTIVITY_BUNDLE_TOKEN, bndleToken)

            val bndleWalletPoints = Bundle()
            walletPoints?.let {
                bndleWalletPoints.putParcelable(WALLET_POINTS_DETAIL, it)
            }
            intent.putExtra(ACTIVITY_BUNDLE_WALLET_POINTS_DETAIL, bndleWalletPoints)

            mActivity.startActivity(intent)
        }
    }

    fun handleCorporateType(activity: Activity, corporateType: CorporateTypeRes) {
        // Roles are matched by exact string: "staff" opens wallet creation with the scanned data,
        // "admin" and "boss" bind directly when a URL is present, and any other value shows an
        // invalid-QR toast.
        when (corporateType.type) {
            "staff" -> {
                //身份为员工-》生成员工钱包-》用员工钱包去绑定
                //员工的绑定企业钱包
                val intent = Intent(activity, CreateCorporateWalletActivity::class.java)
                val bndleCroporate = Bundle().apply {
                    putParcelable("CORPORATE_TYPE", corporateType)
                }
                intent.putExtra("BUNDLE_CORPORATE_TYPE", bndleCroporate)

                activity.startActivity(intent)
            }

            "admin", "boss" -> {
                //boss和admin绑定钱包
                corporateType.url?.let {
                    // With a null url the admin or boss case does nothing.
                    bindCorporateWallet(it, activity)
                }
            }

            else -> {
                ToastUtil.showToast(activity.getString(R.string.invalid_qr_code))
            }
        }
    }

    /**
     * 绑定企业钱包
     */
    private fun bindCorporateWallet(
        url: String,
        activity: Activity
    ) {
        // The loading indicator is shown before the request body is built and sent.
        CustomDialogManager.showLoading()

        val messageType = walletManager.getClientId()
        // The client id is sent as the key, together with the wallet address and the compressed
        // wallet key.
        val entOpenRequest =
            UploadKeyReq(
                key = messageType,
                aa_address = walletManager.walletAddress,
                publickey = StableConfig.keystore.compressWalletKey
            )

        // The upload request is wrapped in a MessageCreateReq by GsonUtil before posting to the
        // scanned URL.
        val create = GsonUtil.create(MessageCreateReq::class.java, entOpenRequest)

        launchSafe({
            ApiRepository.bindCorporateWallet(url, create, activity)
        }) {
        }
    }

    /**
     * 打开钱包管理器
     */
    fun openWalletManager(mActivity: Activity) {
        mActivity.startActivity(
            Intent(
                mActivity, WalletManagerActivity::class.java
            )
        )
    }
}
