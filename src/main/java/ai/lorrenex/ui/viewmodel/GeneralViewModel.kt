/*
 * Supplies theme, language and base-coin choices as list items and applies the base coin the user
 * picks. getBaseCoin fetches coins for the current language and caches them, so chooseBaseCoin can
 * only match an id after a successful fetch; an unknown id changes nothing. loading is a read-only
 * view of a flag that callers set through setLoading, and chooseBaseCoin clears it.
 */
package ai.lorrenex.ui.viewmodel

import ai.lorrenex.base.BaseViewModel
import ai.lorrenex.config.LanguageLocale
import ai.lorrenex.config.StableConfig
import ai.lorrenex.config.getStableManager
import ai.lorrenex.data.bean.BaseCoin
import ai.lorrenex.data.local.AppThemeState
import ai.lorrenex.data.local.SaveItemIdInterface
import ai.lorrenex.data.local.SaveItemNameInterface
import ai.lorrenex.ext.requestAsyncNoCheck
import ai.lorrenex.ui.activity.MainActivity
import android.app.Activity
import android.content.Intent
import android.os.LocaleList
import com.blankj.utilcode.util.ActivityUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import unnamed.ClipboardHelper

class GeneralViewModel : BaseViewModel() {
    private var loadingFlow = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingFlow
    private var baseCoins: List<BaseCoin> = mutableListOf()

    val idItems: List<SaveItemIdInterface> =
        AppThemeState.values().map { themeState -> themeState.convertItem() }
    var nameItems: List<SaveItemNameInterface> = mutableListOf()
        private set
    private val languages = LanguageLocale.values()

    fun loadLanguages(localLanguage: LocaleList) {
        // One item per LanguageLocale; its value and title become the item's value and name.
        val localItems = languages.map { LanguageLocaleItem(it) }.toMutableList()
        nameItems = localItems
    }

    fun getBaseCoin(baseCoinRequest: (List<SaveItemNameInterface>) -> Unit) {
        requestAsyncNoCheck({
            val language = StableConfig.getLanguage().locale.language
            getStableManager().getBaseCoinList(language)
        }, isShowLoading = true, success = { requestData ->
            if (requestData.success && requestData.data.isNotEmpty()) {
                baseCoins = requestData.data
                baseCoinRequest(baseCoins.map { BaseCoinItem(it) })
            } else {
                ClipboardHelper.showMessage(requestData.message)
            }
        })
    }

    fun setLoading(loading: Boolean) {
        loadingFlow.value = loading
    }

    fun startMainActivity(mActivity: Activity) {
        val intent = Intent(mActivity, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        ActivityUtils.startActivity(intent)
    }

    fun chooseBaseCoin(mActivity: Activity, baseCoinId: String) {
        baseCoins.firstOrNull { it.id == baseCoinId }?.let { baseCoin ->
            StableConfig.instance.setCurrency(baseCoin)
        }
        setLoading(false)
    }


    private class LanguageLocaleItem(val localLanguage: LanguageLocale) :
        SaveItemNameInterface {
        override fun itemValue(): String {
            return localLanguage.value
        }

        override fun itemName(): String {
            return localLanguage.title
        }
    }

    private class BaseCoinItem(val baseCoin: BaseCoin) : SaveItemNameInterface {
        override fun itemValue(): String {
            return baseCoin.id
        }

        override fun itemName(): String {
            // With alias A and name B, the shown name is "A - B".
            return baseCoin.alias + " - " + baseCoin.name
        }
    }
}
