/*
 * Keeps the wallet's state across MMKV, the app database and the current values held in
 * StableConfig. It stores the keystore and active-chain JSON, merges server chain lists into the
 * local chain table, and forwards gas, nonce, signing and transfer calls to the manager resolved
 * for the current chain. Startup runs loadWallet, then getAllBlockchains, saveAllBlockchains,
 * blockChainListFilter and getActiveBlockChainForSave. Each stage starts the next from its
 * launchScope success block, so the chain list and active chain are only ready when the final
 * callback fires. Most getters call StableConfig.getCurrentBlockChain()!! and so need a current
 * chain to be set first. Persisted writes update StableConfig only when MMKV reports success.
 */
package ai.lorrenex.config

import ai.selbenex.utils.StreamUtils
import ai.lorrenex.R
import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.blockchain.BlockChainTypes
import ai.lorrenex.blockchain.manager.evm.corporateManager
import ai.lorrenex.data.bean.GasPriceBean
import ai.lorrenex.data.bean.PaymasterExchangeRateRes
import ai.lorrenex.data.bean.PriceTime
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.blockchain.WalletKeypair
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.dbtable.Bundler
import ai.lorrenex.data.dbtable.FixedTokenDTO
import ai.lorrenex.data.dbtable.TokenTable
import ai.lorrenex.data.local.CorporateTransferResponse
import ai.lorrenex.data.local.DefaultIcon
import ai.lorrenex.data.local.GasLimitResponse
import ai.lorrenex.data.local.NonceResponse
import ai.lorrenex.data.local.TransactionExtra
import ai.lorrenex.data.local.TransferResponse
import ai.lorrenex.ext.asyncScope
import ai.lorrenex.ext.launchAsync
import ai.lorrenex.ext.launchScope
import ai.lorrenex.ext.requestSyncScope
import ai.lorrenex.repository.database.AppDatabase
import ai.selbenex.network.BaseResponse
import ai.lorrenex.utils.blockchain.mnemonic.wordlists.English
import android.content.Context
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.math.BigInteger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.web3j.utils.Numeric
import unnamed.GsonUtils
import unnamed.KeystoreCipher
import unnamed.LorreNexBridge
import unnamed.TokenDao
import unnamed.normalizeMnemonic

class WalletManager {

    /**
     * Read from the "STABLE_MMKV_Key" store. A missing key gives "" rather than null, so callers
     * test with isNullOrEmpty. It holds the Gson JSON written by activateBlockChain.
     */
    val activeBlockChain: String?
        get() = MMKV.mmkvWithID("STABLE_MMKV_Key")?.decodeString("ACTIVE_BLOCK_CHAIN", "")

    /**
     * Holds the Gson JSON written by saveKeystore. An empty value is what getWalletAddress treats
     * as no wallet.
     */
    val keystoreJson: String?
        get() = MMKV.mmkvWithID("STABLE_MMKV_Key")?.decodeString("APP_STABLE_KEYSTORE", "")

    val tokens: List<TokenTable>
        get() {
            // Rows are limited to the current wallet address and the current chain's flag. This
            // throws when no current chain has been set.
            return appDatabase.tokenDao()
                .queryTokens(walletAddress, StableConfig.getCurrentBlockChain()!!.chainFlag)
        }

    val walletAddress: String
        get() {
            // The address comes from the active chain's manager, so the same keystore gives a
            // different address after switching chain.
            return activeChainManager.resolveAddress(
                StableConfig.getKeystore(),
                StableConfig.getCurrentBlockChain()!!
            )
        }

    val activeChainManager: LorreNexBridge
        get() = getManagerFor(StableConfig.getCurrentBlockChain()!!)

    val evmManager: LorreNexBridge
        get() {
            return ai.lorrenex.blockchain.manager.evm.evmManager
        }

    val activeIcon: DefaultIcon
        get() {
            // With no current chain yet, this falls back to the EVM icons, the same as
            // getIconForChainType's default branch.
            val chainType = StableConfig.getCurrentBlockChain()?.chain_type
            return if (chainType != null) {
                getIconForChainType(chainType)
            } else {
                DefaultIcon(
                    R.drawable.evm_icon,
                    R.drawable.evm_icon_highlight,
                    R.drawable.evm_icon_grey

                )
            }
        }

    val evmAccount: String
        get() {
            // Always returns the EVM address, whatever chain is active. getWalletAddress uses it
            // before a chain is loaded.
            return ai.lorrenex.blockchain.manager.evm.evmManager.getWalletAddress(StableConfig.getKeystore())
        }

    val localBlockChains: List<BlockChainTable>
        get() = appDatabase.blockChainDao().getAll()

    val walletKeyBackup: String?
        get() {
            // Stored in the default MMKV instance, not in "STABLE_MMKV_Key", so it is kept apart
            // from the keystore entry.
            val mkv = MMKV.defaultMMKV()
            val string = mkv.decodeString("APP_STABLE_KEYSTORE_BACKUP", "")
            return string
        }

    fun estimateGasLimit(
        walletAddress: String,
        tokenBean: TokenTable,
        gasPrice: PriceTime,
        feeToken: FixedTokenDTO,
        res: PaymasterExchangeRateRes?,
    ): GasLimitResponse {
        // Apart from the call's own arguments, every input comes from StableConfig's current chain
        // and keystore, including that chain's selected bundler.
        return activeChainManager.estimateGasLimit(
            StableConfig.getCurrentBlockChain()!!.rpcUrl,
            StableConfig.getCurrentBlockChain()!!.theSelectedBundler,
            feeToken,
            StableConfig.getKeystore(),
            StableConfig.getCurrentBlockChain()!!,
            walletAddress,
            tokenBean,
            gasPrice,
            res
        )
    }

    fun getGasPrice(chainId: String): GasPriceBean {
        return activeChainManager.getGasPrice(StableConfig.getCurrentBlockChain()!!.rpcUrl, chainId)
    }

    fun getAaNonce(ownerAddress: String, aaAddress: String): NonceResponse {
        // Always goes through the EVM manager rather than activeChainManager. It passes the
        // keystore version and an empty extra-parameter map.
        return ai.lorrenex.blockchain.manager.evm.evmManager.getSequenceNonce(
            ownerAddress,
            aaAddress, StableConfig.getCurrentBlockChain()!!.rpcUrl, StableConfig.getKeystore().version, HashMap()
        )
    }

    fun getTokensByChainFlag(
        chainFlag: String
    ): List<TokenTable> {
        return appDatabase.tokenDao()
            .queryByChainFlag(chainFlag)
    }

    fun getWalletNonce(
        ownerAddress: String,
        walletAddress: String
    ): NonceResponse {
        // Same inputs as getAaNonce, but routed through the active chain's manager.
        return activeChainManager.requestNonce(
            ownerAddress,
            walletAddress,
            StableConfig.getCurrentBlockChain()!!.rpcUrl,
            StableConfig.getKeystore().version,
            HashMap()
        )
    }

    fun insertUpdateToken(tokenTable: TokenTable): TokenTable {
        val tokenDao = appDatabase.tokenDao()
        // Blocks the calling thread until the write and the reread finish.
        return runBlocking {
            insertUpdateTokenStep1(tokenDao, this@WalletManager, tokenTable)
        }
    }

    fun activateBlockChain(blockchain: BlockChainTable) {
        val mkv = MMKV.mmkvWithID("STABLE_MMKV_Key")
        // StableConfig changes only when the MMKV write returns true. A null store or a failed
        // write leaves both the stored and in-memory chain as they were.
        val result = mkv?.encode("ACTIVE_BLOCK_CHAIN", GsonUtils.toJson(blockchain))
        if (result == true) {
            StableConfig.setCurrentBlockChain(blockchain)
        }
    }

    private fun saveActiveBlockChain(blockchain: BlockChainTable) {
        val mkv = MMKV.mmkvWithID("STABLE_MMKV_Key")
        // Writes the same key as activateBlockChain, but updates StableConfig through
        // setCurrentBlockChainState instead of setCurrentBlockChain.
        val success = mkv?.encode("ACTIVE_BLOCK_CHAIN", GsonUtils.toJson(blockchain))
        if (success == true) {
            StableConfig.setCurrentBlockChainState(blockchain)
        }
    }

    fun saveAllBlockchains(
        netBlockChainList: List<BlockChainTable>,
        isShowLoading: Boolean = true,
        endBlock: (List<BlockChainTable>) -> Unit,
    ) {
        // The first block does the merge and returns the list. The trailing block receives that
        // list and passes it to blockChainListFilter, with isShowLoading handed on as isPaymaster.
        launchScope(
            {

                // 1. Fetch current local data (Old Data)
                // 1. 获取当前本地数据（旧数据）
                val localList = localBlockChains

                // 2. Pre-filter network data
                // 2. 预过滤网络数据
                val allTypes = BlockChainTypes.entries
                val validNetList = ArrayList<BlockChainTable>()

                // Only network items reach the result. Local chains missing from the network list
                // stay in the database but are left out of the returned list.
                for (table in netBlockChainList) {
                    // Checking if the type is supported. If not, we skip processing immediately.
                    // 检查类型是否受支持。如果不支持，直接跳过这一项。
                    val isSupported = allTypes.any {
                        // Case-insensitive match against every BlockChainTypes entry. For example,
                        // a chain_type that differs from a typeName only in letter case is kept,
                        // while one that matches no typeName is dropped and never stored.
                        it.typeName.lowercase(Locale.getDefault()) == table.chain_type.lowercase(Locale.getDefault())
                    }
                    if (isSupported) {
                        validNetList.add(table)
                    }
                }

                // Variable to hold the processed list
                // 用于保存处理后列表的变量
                val finalList = if (localList.isEmpty()) {

                    // === 1st BRANCH: Empty local DB ===
                    // === 第一分支：本地库为空 ===


                    // Directly insert the filtered network data
                    // 直接插入过滤后的网络数据
                    appDatabase.blockChainDao().upsertAll(validNetList)
                    // A copy of the filtered network list, in network order.
                    validNetList.toList()
                } else {
                    // === 2nd BRANCH: Data exists locally ===
                    // === 第二分支：本地库有数据 ===

                    // 1. Backup current selection
                    // 1. 备份当前选择
                    val currentActiveJson = this.activeBlockChain

                    // Create a temporary list
                    // 创建临时列表
                    val mergedList = ArrayList<BlockChainTable>()

                    // This block handles the comparison logic. We return an Item to be added to mergedList.
                    // 此代码块处理比较逻辑。我们返回要添加到 mergedList 的项。
                    for (netItem in validNetList) {
                        // 1. Try to find existing local data
                        // 1. 尝试查找现有的本地数据
                        val localData = localList.find { it.chainFlag == netItem.chainFlag }

                        // 2. Logic Branch
                        // 2. 逻辑分支
                        val itemToAdd = if (localData == null) {
                            // Insert: New item found in Network but not local
                            // 插入：在网络中发现但在本地未找到的新项目
                            appDatabase.blockChainDao().upsert(netItem)
                            // A chain the database did not have is stored exactly as received.
                            netItem
                        } else {
                            // Compare: Data Sync Strategy
                            // 比较：数据同步策略

                            // Compare content to avoid unnecessary DB write
                            // 比较内容以避免不必要的数据库写入
                            val isDataChanged = localData.replaceAll(netItem)

                            // isDataChanged is whatever localData.replaceAll(netItem) returned.
                            // When it is true, localData itself is upserted and kept, so the list
                            // holds the local object rather than netItem.
                            if (isDataChanged) {
                                // Update Local DB because network has new info
                                // 更新本地数据库，因为网络包含新信息
                                appDatabase.blockChainDao().upsert(localData)

                                // If this is the active chain, activate the updated version
                                // 如果这是激活的链，激活更新后的版本
                                if (currentActiveJson?.isNotEmpty() == true) {
                                    // currentActiveJson was read before the loop, so it reflects
                                    // the selection from before this sync. It is parsed only for
                                    // rows that changed.
                                    val activeChain = Gson().fromJson(
                                        currentActiveJson,
                                        BlockChainTable::class.java
                                    )
                                    if (localData.chainFlag == activeChain.chainFlag) {
                                        // Re-saves the refreshed row so that MMKV and StableConfig
                                        // stop holding the pre-sync copy of the active chain.
                                        activateBlockChain(localData)
                                    }
                                }
                                localData
                            } else {
                                // Data is identical, use local version directly (No DB operation)
                                // 数据相同，直接使用本地版本 (无数据库操作)
                                localData
                            }
                        }
                        // Result order follows the filtered network list.
                        mergedList.add(itemToAdd)
                    }

                    // Return the newly constructed list
                    // 返回新构建的列表
                    mergedList
                }

                return@launchScope finalList

            }, {}, isShowPopProgress = isShowLoading
        ) { blockChainList ->
            blockChainListFilter(blockChainList, endBlock = endBlock, isPaymaster = isShowLoading)
        }
    }

    fun saveKeystore(keystore: StableKeystore): Boolean {
        val mkv = MMKV.mmkvWithID("STABLE_MMKV_Key")
        // A null store counts as a failure. StableConfig receives the keystore only after it has
        // been persisted, and the caller gets the write result.
        val result = mkv?.encode("APP_STABLE_KEYSTORE", GsonUtils.toJson(keystore)) ?: false
        if (result) {
            StableConfig.setKeystore(keystore)
        }
        return result
    }

    fun backupWalletKey(walletKey: String) {
        val mkv = MMKV.defaultMMKV()
        // deleteWallet calls this with "" to clear the backup.
        mkv.encode("APP_STABLE_KEYSTORE_BACKUP", walletKey)
    }

    fun transfer(
        walletKeypair: WalletKeypair,
        transaction: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler
    ): TransferResponse {
        return activeChainManager.sendTransfer(walletKeypair, transaction, rpcUrl, bundler)
    }

    fun insertBlockChain(blockchain: BlockChainTable): Long {
        return appDatabase.blockChainDao().upsert(blockchain)
    }

    fun updateBlockChain(
        mViewModel: BaseViewModel,
        updateBlockChain: BlockChainTable,
        updateCallback: () -> Unit
    ) {
        // The upsert runs in the view model's scope. Only when it succeeds does step 2 refresh
        // StableConfig and call updateCallback.
        mViewModel.launchAsync(
            updateBlockChainStep1(updateBlockChain),
            success = updateBlockChainStep2(updateBlockChain, updateCallback)
        )
    }

    fun updateTokenBalance(tokenTable: TokenTable) {
        // Runs without a progress popup, and its success step does nothing.
        launchScope(
            updateTokenBalanceStep1(tokenTable),
            isShowPopProgress = false,
            success = updateTokenBalanceStep2()
        )
    }


    fun restoreKeypair(
        walletKeystore: StableKeystore, password: String?,
        blockChain: BlockChainTable? = null
    ): WalletKeypair {
        if (password == null) {
            // A missing password fails before any decryption is attempted.
            throw WalletError.PASSWORD_DECODE_ERROR.toException()
        }
        val p2msds = KeystoreCipher.decryptKeystore(password, walletKeystore)
        // The decrypted value is normalized against the English wordlist. A null result makes the
        // !! below throw.
        val stringSds = p2msds.normalizeMnemonic(English)
        val keypair: WalletKeypair
        // With no chain given, the EVM manager derives the keypair; otherwise the manager resolved
        // for that chain does.
        if (blockChain == null) {
            keypair = evmManager.deriveKeypair(stringSds!!, walletKeystore.version)
        } else {
            val manager = getManagerFor(blockChain)
            keypair = manager.deriveKeypair(stringSds!!, walletKeystore.version)
        }
        // The keystore's version overwrites whatever the manager set, so later nonce and signing
        // calls see the stored version.
        keypair.version = walletKeystore.version
        return keypair
    }

    fun getKeypairByPassword(password: String): WalletKeypair {
        val walletKeystore = StableConfig.getKeystore()
        val decrypted = KeystoreCipher.decryptKeystore(password, walletKeystore)
        // Decrypts the current keystore with the password, then lets the active chain's manager
        // build the keypair from the decrypted value, the keystore and the password.
        return activeChainManager.createWalletKeypair(decrypted, walletKeystore, password)
    }

    private fun blockChainListFilter(
        blockChainList: List<BlockChainTable>,
        isAllowRepeat: Boolean = false,
        endBlock: (List<BlockChainTable>) -> Unit,
        isPaymaster: Boolean,

        ) {
        // Sorting and de-duplication run in a second launchScope. The progress flag comes from
        // saveAllBlockchains, while this launchScope's own isPaymaster is always false.
        launchScope(
            blockChainListFilterStep1(blockChainList),
            isShowPopProgress = isPaymaster, isPaymaster = false,
            success = blockChainListFilterStep2(isAllowRepeat, this, endBlock)
        )
    }

    fun corporateTransfer(
        walletKeypair: WalletKeypair,
        transaction: TransactionExtra,
        rpcUrl: String,
        bundler: Bundler
    ): CorporateTransferResponse {
        // Goes through corporateManager with only the keypair and the transaction, not through the
        // active chain's manager.
        return corporateManager.transfer(walletKeypair, transaction)
    }

    fun createKeystore(walletPassword: String, walletKeypair: WalletKeypair): StableKeystore {
        // The mnemonic is encrypted with walletPassword, and the result becomes the keystore's
        // walletCrypto.
        val keystoreItem = KeystoreCipher.encryptMnemonic(walletPassword, walletKeypair)
        val keystore = StableKeystore(
            displayVersionRange = walletKeypair.displayVersionRange,
            walletKey = walletKeypair.walletKey,
            walletCrypto = keystoreItem
        )
        val chains = mutableListOf<StableKeystore.Chain>()
        // The EVM entry comes first, built from the given keypair's public key and path. Both must
        // be non-null.
        chains.add(
            StableKeystore.Chain(
                BlockChainTypes.EVM.typeName,
                walletKeypair.pubKey!!, walletKeypair.path!!, ""
            )
        )
        // Every type whose typeName is not the literal "EVM" gets its own entry. Each is derived
        // from the same mnemonic with an empty version through that type's bridge(). For example,
        // with EVM and SOLANA types the keystore would list EVM, then SOLANA.
        val nonEvmChains = BlockChainTypes.values().filter { it.typeName != "EVM" }

        for (nonEvmChain in nonEvmChains) {
            val manager = nonEvmChain.bridge()
            val nonEvKp = manager.deriveKeypair(walletKeypair.mnemonic!!, "")
            chains.add(
                StableKeystore.Chain(
                    nonEvmChain.typeName,
                    nonEvKp.pubKey!!, nonEvKp.path!!, ""
                )
            )
        }
        keystore.chains = chains
        keystore.version = walletKeypair.version
        return keystore
    }

    fun isOwnAddress(address: String): Boolean {
        val currentKs = StableConfig.getKeystore()
        val manager = activeChainManager
        val walletAddress = manager.resolveAddress(currentKs, StableConfig.getCurrentBlockChain()!!)
        // Drops the 0x prefix and compares without regard to case. For example, "0xAbC1" and
        // "abc1" count as the same address.
        return Numeric.cleanHexPrefix(address).lowercase() == Numeric.cleanHexPrefix(walletAddress)
            .lowercase()
    }

    fun deleteWallet(): Boolean {
        val mkv = MMKV.mmkvWithID("STABLE_MMKV_Key")
        // Clearing the active chain first means no chain is restored from MMKV on the next load.
        mkv?.encode("ACTIVE_BLOCK_CHAIN", "")

        stableManager.setToken("")
        backupWalletKey("")
        // In-memory state is reset before the background token deletion starts.
        StableConfig.reset()
        val deletingStep1 = deleteWalletStep1
        val deletingStep2 = deleteWalletStep2
        // Deletes every token row in the background, with no-op failure and success handlers. It
        // may still be running when this method returns.
        launchScope(
            deletingStep1, deletingStep2, isManual = false, isShowPopProgress = false,
            success = deleteWalletStep3()

        )

        // The keystore key is cleared last, and this write's result is the return value. A null
        // store gives false.
        val result = mkv?.encode("APP_STABLE_KEYSTORE", "")

        return result ?: false
    }

    private fun getActiveBlockChainForSave(
        netBlockChains: List<BlockChainTable>, savedSuccess: suspend () -> Unit
    ) {
        launchScope(
            {
                // A saved selection takes priority over the list. It is parsed and set in
                // StableConfig without checking that it still appears in netBlockChains. Null is
                // returned so the success block rewrites nothing.
                val blockChain = activeBlockChain
                if (!blockChain.isNullOrEmpty()) {
                    val activeChain = Gson().fromJson(blockChain, BlockChainTable::class.java)
                    StableConfig.setCurrentBlockChain(activeChain)
                    null
                } else if (netBlockChains.isNotEmpty()) {
                    // With no saved selection, the first chain in the list (already sorted by
                    // chain_no) is returned for the success block to activate.
                    netBlockChains[0]
                } else {
                    // No saved chain combined with an empty list is reported as an unknown error.
                    throw StringIdException(R.string.unknown_error)
                }
            },
            isShowPopProgress = false
        ) { blockChain ->
            blockChain?.let {
                activateBlockChain(it)
            }
            // savedSuccess runs after any activation. This is where the endBlock from
            // saveAllBlockchains finally gets called.
            savedSuccess()
        }
    }

    fun getAllBlockchains(
        context: Context,
        isShowLoading: Boolean,
        endBlock: (List<BlockChainTable>) -> Unit = {}
    ) {
        // Fetches the server chain list. Both a null or empty result and the third block passed
        // here fall back to getDefaultChain, so saveAllBlockchains runs in each of these paths.
        requestSyncScope(
            getAllBlockchainsStep2(),
            "getAllBlockchains",
            {
                val defaultChain = getDefaultChain(context)
                saveAllBlockchains(defaultChain, isShowLoading, endBlock)
            },
            isShowLoading,
            false,
            false
        ) { bt ->
            if (!bt.isNullOrEmpty()) {
                saveAllBlockchains(bt.toList(), isShowLoading, endBlock)
            } else {
                val defaultChain = getDefaultChain(context)
                saveAllBlockchains(defaultChain, isShowLoading, endBlock)
            }
        }
    }

    fun getManagerFor(blockchain: BlockChainTable): LorreNexBridge {
        return BlockChainTypes.resolver(blockchain)
    }

    fun getDefaultChain(context: Context): List<BlockChainTable> {
        var dbBlockChains: List<BlockChainTable> = mutableListOf()
        // Blocks the calling thread until the database read, delivered through success, has been
        // copied into dbBlockChains.
        runBlocking {
            val asyncScope = asyncScope(getDefaultChainStep1(this@WalletManager), false, success = { dbBlockChains = it })
            asyncScope.await()
        }
        // Fall back to the bundled default chain when the database has none
        return if (dbBlockChains.isEmpty()) {
            val assets = context.assets
            // Parses one BlockChainTable object from the bundled asset and wraps it in a one-item
            // list.
            val inputStream = assets.open("DefaultBlockChain.json")
            val jsonString = StreamUtils.read(inputStream)
            val defaultTable = Gson().fromJson(jsonString, BlockChainTable::class.java)
            mutableListOf(defaultTable)
        } else {
            // When the database already has chains, all of them are returned as the default set.
            dbBlockChains.toList()
        }
    }

    fun getIconForChainType(chainType: String): DefaultIcon {
        // Uses the ROOT locale so case folding does not depend on the device language. Types other
        // than EVM and SOLANA get the EVM icons.
        val normalizedType = chainType.lowercase(Locale.ROOT)
        return if (normalizedType == BlockChainTypes.EVM.typeName.lowercase(Locale.ROOT)) {
            DefaultIcon(
                R.drawable.evm_icon,
                R.drawable.evm_icon_highlight,
                R.drawable.evm_icon_grey
            )
        } else if (normalizedType == BlockChainTypes.SOLANA.typeName.lowercase(Locale.ROOT)) {
            DefaultIcon(
                R.drawable.solana_logo,
                R.drawable.solana_icon_highlight,
                R.drawable.solana_icon_grey
            )
        } else {
            DefaultIcon(
                R.drawable.evm_icon,
                R.drawable.evm_icon_highlight,
                R.drawable.evm_icon_grey
            )
        }
    }

    fun estimateFee(
        gasPrice: PriceTime, gasLimit: String, feeToken: FixedTokenDTO,
    ): BigInteger {
        return activeChainManager.estimateFee(gasPrice, gasLimit, feeToken)
    }

    val appDatabase: AppDatabase
        get() = appDatabaseInstance

    /**
     * The stored wallet's address on the current chain (the EVM account before a chain is
     * loaded), or null when no wallet is stored.
     */
    @JvmName("getStoredWalletAddress")
    fun getWalletAddress(): String? {
        // Whether a wallet exists is decided by the stored JSON, not by StableConfig. @JvmName is
        // needed because the walletAddress property already compiles to a getWalletAddress()
        // getter.
        if (keystoreJson.isNullOrEmpty()) return null
        return if (StableConfig.getCurrentBlockChain() != null) walletAddress else evmAccount
    }

    /** Loads the chain list and restores the active chain. */
    fun initWalletManager(context: Context, isShowLoading: Boolean) = loadWallet(context, isShowLoading) {}

    /** Loads the chain list and the active chain, then calls [loaded]. */
    fun loadWallet(context: Context, isShowLoading: Boolean, loaded: () -> Unit) {
        // loaded runs as endBlock, after the chain list is published and the active chain
        // restored.
        getAllBlockchains(context, isShowLoading) { loaded() }
    }

    private fun updateBlockChainStep1(blockChain: BlockChainTable): suspend CoroutineScope.() -> Long = {
        appDatabase.blockChainDao().upsert(blockChain)
    }

    /**
     * Runs only after the upsert succeeds. It matches the current chain by chainFlag, so only an
     * edit to the active chain re-persists it.
     */
    private fun updateBlockChainStep2(blockChain: BlockChainTable, updateCallback: () -> Unit): suspend (Long) -> Unit = {
        StableConfig.replaceBlockChain(blockChain)
        if (StableConfig.getCurrentBlockChain()?.chainFlag == blockChain.chainFlag) activateBlockChain(blockChain)
        updateCallback()
    }

    private fun updateTokenBalanceStep1(tokenTable: TokenTable): suspend () -> Long = {
        appDatabase.tokenDao().insertOrUpdate(tokenTable)
    }

    private fun updateTokenBalanceStep2(): suspend (Long) -> Unit = {}

    private fun insertUpdateTokenStep1(tokenDao: TokenDao, walletManager: WalletManager, tokenTable: TokenTable): TokenTable {
        tokenDao.insertOrUpdate(tokenTable)
        // Rereads by owner address, chain flag and token address, so the caller gets the stored
        // row.
        return tokenDao.findToken(tokenTable.belongAddress, tokenTable.chain_flag, tokenTable.address) ?: tokenTable
    }

    /** Orders the chains as the server numbers them. */
    private fun blockChainListFilterStep1(blockChainList: List<BlockChainTable>): suspend () -> List<BlockChainTable> = {
        blockChainList.sortedBy { it.chain_no }
    }

    /** Keeps one entry per chain unless repeats are allowed, publishes the list, then restores the active chain. */
    private fun blockChainListFilterStep2(
        isAllowRepeat: Boolean,
        walletManager: WalletManager,
        endBlock: (List<BlockChainTable>) -> Unit
    ): suspend (List<BlockChainTable>) -> Unit = { list ->
        val chains = if (isAllowRepeat) list else list.distinctBy { it.chainFlag }
        StableConfig.setBlockChainList(chains)
        walletManager.getActiveBlockChainForSave(chains) { endBlock(chains) }
    }

    /**
     * Removes every token row, for all chains and addresses.
     */
    private val deleteWalletStep1: suspend () -> Unit = {
        appDatabase.tokenDao().deleteAllTokens()
    }

    private val deleteWalletStep2: (Throwable) -> Unit = {}

    private fun deleteWalletStep3(): suspend (Unit) -> Unit = {}

    /**
     * The server request whose result getAllBlockchains feeds into saveAllBlockchains.
     */
    private fun getAllBlockchainsStep2(): suspend () -> BaseResponse<List<BlockChainTable>?> = {
        stableManager.fetchAllBlockchains()
    }

    /**
     * Reads the whole local chain table for getDefaultChain.
     */
    private fun getDefaultChainStep1(walletManager: WalletManager): suspend () -> List<BlockChainTable> = {
        walletManager.localBlockChains
    }

    companion object {
        /**
         * The SYNCHRONIZED lazy makes the first access from any thread create the single shared
         * instance. getInstance returns that same instance.
         */
        val INSTANCE: WalletManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WalletManager()
        }

        fun getInstance() = INSTANCE
    }
}
