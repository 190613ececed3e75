/*
 * Holds the app's process-wide settings as Compose state, so any UI that reads them recomposes
 * when they change. Most getters fill their value on first read: language comes from the locale
 * default, currency from MMKV JSON or a default chosen by language, the keystore from
 * WalletManagerInstance.keystoreJson, and the chain list from
 * WalletManagerInstance.localBlockChains through launchLocalLoad. Currency and theme are persisted
 * to MMKV, while language, chain and keystore stay in memory only.
 */
package ai.lorrenex.config

import ai.lorrenex.data.bean.BaseCoin
import ai.lorrenex.data.blockchain.StableKeystore
import ai.lorrenex.data.dbtable.BlockChainTable
import ai.lorrenex.data.local.AppThemeState
import ai.lorrenex.ext.launchLocalLoad

import android.annotation.SuppressLint

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy

import com.google.gson.Gson
import com.tencent.mmkv.MMKV

import unnamed.CurrencyDefaults
import unnamed.GsonUtils
import unnamed.LocaleUtils

@SuppressLint("MutableCollectionMutableState")
object StableConfig {

    /**
     * Compared by reference, so assigning any new list notifies readers even when its contents are
     * equal. Changing the held list in place notifies no one, which is why the setters assign
     * copies.
     */
    private var blockChainList = mutableStateOf(mutableListOf<BlockChainTable>(), referentialEqualityPolicy())
    // Compared by reference: BlockChainTable equals by chain alone, so an updated copy of the
    // current chain (its RPC, bundler or fee token changed) would otherwise not be stored.
    private var currentBlockChainHolder = mutableStateOf<BlockChainTable?>(null, referentialEqualityPolicy())
    private var language = mutableStateOf<LanguageLocale?>(null)
    private var currency = mutableStateOf<BaseCoin?>(null)
    private var keystoreHolder = mutableStateOf<StableKeystore?>(null)

    /**
     * Read from the MMKV key APP_THEME_KEY on first access only; a missing or null entry falls
     * back to SYSTEM_THEME's name before it is mapped to the enum.
     */
    val AppTheme: MutableState<AppThemeState> by lazy {
        val appThemeName = MMKV.defaultMMKV().decodeString(
            "APP_THEME_KEY", AppThemeState.SYSTEM_THEME.name
        ) ?: AppThemeState.SYSTEM_THEME.name
        mutableStateOf(AppThemeState.getAppThemeFromName(appThemeName))
    }

    fun getLanguage(): LanguageLocale {
        if (language.value == null) {
            language.value = LocaleUtils.getDefaultLanguage()
        }
        return language.value!!
    }

    fun getAllBlockChainList(): List<BlockChainTable> {
        // The loaded list reaches the state only through the callback. This call returns whatever
        // the state holds at that moment, and each call made while the list is still empty calls
        // launchLocalLoad again.
        if (blockChainList.value.isEmpty()) {
            launchLocalLoad(loadFromLocal = {
                WalletManagerInstance.localBlockChains.toMutableList()
            }, showLoading = false) {
                blockChainList.value = it
            }
        }
        return blockChainList.value
    }

    fun getBlockChainList(): List<BlockChainTable> {
        if (blockChainList.value.isEmpty()) {
            launchLocalLoad(loadFromLocal = {
                WalletManagerInstance.localBlockChains.toMutableList()
            }, showLoading = false) {
                blockChainList.value = it
            }
        }
        // Returns a fresh copy holding only chains with enable == 1; for enable values 1, 0, 1 it
        // yields the first and third chains.
        val returnList: MutableList<BlockChainTable> = blockChainList.value.filter {
            it.enable == 1
        }.toMutableList()
        return returnList
    }

    fun getCurrentBlockChain() = currentBlockChainHolder.value
    fun getCurrentBlockChainState() = currentBlockChainHolder

    fun getCurrency(): BaseCoin {
        if (currency.value == null) {
            currency.value = loadCurrency()
        }
        return currency.value!!
    }

    fun setCurrency(baseCoin: BaseCoin) {
        currency.value = baseCoin
        saveCurrency(baseCoin)
    }

    /**
     * A null or empty stored string selects the language default, which defaultCurrencyFor also
     * saves, so the next load parses JSON instead.
     */
    fun loadCurrency(): BaseCoin {
        val currencyString = MMKV.defaultMMKV().decodeString("APP_CURRENCY_KEY", "")
        return if (currencyString.isNullOrEmpty()) {
            defaultCurrencyFor(getLanguage())
        } else {
            Gson().fromJson(currencyString, BaseCoin::class.java)
        }
    }

    fun defaultCurrencyFor(language: LanguageLocale): BaseCoin {
        val coin = if (language.code == LanguageLocale.CN.code) {
            CurrencyDefaults.chinese()
        } else {
            CurrencyDefaults.international()
        }
        saveCurrency(coin)
        return coin
    }

    fun saveCurrency(baseCoin: BaseCoin) {
        MMKV.defaultMMKV()?.encode("APP_CURRENCY_KEY", GsonUtils.toJson(baseCoin))
    }

    /**
     * Parses the keystore JSON only while no keystore is held. If none is held and keystoreJson is
     * null, the !! below throws NullPointerException, so callers that may have no wallet should
     * use getKeystoreOrNull.
     */
    fun getKeystore(): StableKeystore {
        if (keystoreHolder.value == null) {
            val keystoreJsonV3 = WalletManagerInstance.keystoreJson
            if (keystoreJsonV3 != null) {
                keystoreHolder.value = Gson().fromJson(keystoreJsonV3, StableKeystore::class.java)
            }
        }
        return keystoreHolder.value!!
    }

    fun getKeystoreOrNull() = keystoreHolder.value

    fun getKeystoreState() = keystoreHolder

    fun setAppTheme(appThemeState: AppThemeState) {
        // The in-memory theme changes only when MMKV reports that the write succeeded, so state
        // and storage stay alike.
        if (MMKV.defaultMMKV().encode("APP_THEME_KEY", appThemeState.name)) {
            AppTheme.value = appThemeState
        }
    }

    fun setLanguage(language: LanguageLocale) {
        StableConfig.language.value = language
    }

    fun setCurrentBlockChain(blockChainTable: BlockChainTable) {
        currentBlockChainHolder.value = blockChainTable
    }

    fun setCurrentBlockChainState(blockChainTable: BlockChainTable) {
        // Swaps in a new holder instead of setting the value, so MutableState objects taken
        // earlier from getCurrentBlockChainState keep the old chain and see no later updates.
        currentBlockChainHolder = mutableStateOf(blockChainTable, referentialEqualityPolicy())
    }

    fun setKeystore(stableKeystore: StableKeystore) {
        keystoreHolder.value = stableKeystore
    }

    fun setBlockChainList(blockChainList: List<BlockChainTable>) {
        StableConfig.blockChainList.value = blockChainList.toMutableList()
    }

    fun replaceBlockChain(newBlockChain: BlockChainTable) {
        // newBlockChain's chainFlag must already be in the list; otherwise index is -1 and the
        // assignment throws IndexOutOfBoundsException. A copy is assigned so that the
        // reference-compared state notifies its readers.
        val index = blockChainList.value.indexOfFirst { it.chainFlag == newBlockChain.chainFlag }
        blockChainList.value = blockChainList.value.toMutableList().also { it[index] = newBlockChain }
        blockChainList.component1()
    }

    // The names that callers use for the members above (Java getter spellings read as properties).
    val instance: StableConfig
        get() = this
    /**
     * JvmName renames the accessors so these properties do not clash on the JVM with the
     * same-named get and set functions above; the setter throws on null through !!.
     */
    @get:JvmName("currentBlockChainAlias")
    @set:JvmName("currentBlockChainAliasSet")
    var currentBlockChain: BlockChainTable?
        get() = getCurrentBlockChain()
        set(value) = setCurrentBlockChain(value!!)
    @get:JvmName("currentChainAlias")
    val currentChain: BlockChainTable?
        get() = getCurrentBlockChain()
    val currentChainState: MutableState<BlockChainTable?>
        get() = getCurrentBlockChainState()
    @get:JvmName("keystoreAlias")
    @set:JvmName("keystoreAliasSet")
    var keystore: StableKeystore
        get() = getKeystore()
        set(value) = setKeystore(value)
    @get:JvmName("keystoreStateAlias")
    val keystoreState: MutableState<StableKeystore?>
        get() = getKeystoreState()
    @get:JvmName("keystoreOrNullAlias")
    val keystoreOrNull: StableKeystore?
        get() = getKeystoreOrNull()
    val account: StableKeystore?
        get() = getKeystoreOrNull()
    /**
     * Like getKeystore, this throws when no keystore can be loaded; account gives the nullable
     * form.
     */
    val currentWallet: StableKeystore
        get() = getKeystore()
    @get:JvmName("allBlockChainsAlias")
    val allBlockChains: List<BlockChainTable>
        get() = getAllBlockChainList()
    val allChains: List<BlockChainTable>
        get() = getAllBlockChainList()
    val enabledChains: List<BlockChainTable>
        get() = getBlockChainList()

    fun getCurrentChain() = getCurrentBlockChain()

    @JvmName("getAllBlockChainsList")
    fun getAllBlockChains() = getAllBlockChainList()
    fun getAppThemeState() = AppTheme

    /**
     * Fresh holders replace the old ones, so state objects obtained earlier keep their old values;
     * language, currency and theme are left unchanged.
     */
    fun reset() {
        blockChainList = mutableStateOf(mutableListOf(), referentialEqualityPolicy())
        currentBlockChainHolder = mutableStateOf(null, referentialEqualityPolicy())
        keystoreHolder = mutableStateOf(null)
    }
}
