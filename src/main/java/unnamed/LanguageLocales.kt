/*
 * Resolves the saved language from the default MMKV store under STABLE_WALLET_LANGUAGE. An empty,
 * unknown or absent code falls back to EN. LanguageConfig and LocaleUtils only forward to these
 * functions, and LanguageStore is an alias of LanguageConfig.
 */
package unnamed

import ai.lorrenex.config.LanguageLocale
import android.text.TextUtils
import com.tencent.mmkv.MMKV

fun languageLocaleOf(sp: String): LanguageLocale {
    if (!TextUtils.isEmpty(sp)) {
        // Linear scan by code, so "xx" or "" both end at EN.
        for (locale in LanguageLocale.values()) {
            if (locale.code == sp) {
                return locale
            }
        }
    }
    return LanguageLocale.EN
}

fun currentLanguageLocale(): LanguageLocale {
    return languageLocaleOf(
        MMKV.defaultMMKV().decodeString("STABLE_WALLET_LANGUAGE") ?: LanguageLocale.EN.code
    )
}

fun savedLanguageTag(): String {
    val mmkv = MMKV.defaultMMKV()
    val locale = LanguageLocale.EN
    return mmkv.decodeString("STABLE_WALLET_LANGUAGE", locale.code) ?: locale.code
}

/** The saved language code, under the names App and BaseActivity use. */
object LanguageConfig {
    fun getLanguage(): String = savedLanguageTag()
}

typealias LanguageStore = LanguageConfig

object LocaleUtils {
    fun getDefaultLanguage(): LanguageLocale = currentLanguageLocale()
}
