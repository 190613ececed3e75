/*
 * Resolves the app's display language and builds a Context whose configuration uses it.
 * attachBaseContext takes a stored language code, or derives one from the device's first system
 * locale when that code is empty and saves it through MmkvUtil. getLocale turns the code into a
 * Locale, and createConfigurationResources applies it and wraps the context. Codes are app-level
 * strings such as "cn" and "cn_tw", not only ISO language codes.
 */
package ai.selbenex.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import java.util.Locale

object LanguageUtil {

    /**
     * MMKV key under which saveLanguageBySp stores the chosen language code.
     */
    const val MATH_WALLET_LANGUAGE = "STABLE_WALLET_LANGUAGE"

    /**
     * 保存语言设置
     */
    fun saveLanguageBySp(language: String) {
        MmkvUtil.setParam(MATH_WALLET_LANGUAGE, language)
    }

    /**
     * Only sets the locale on the configuration taken from the context's resources; it returns
     * nothing and builds no new context.
     */
    private fun applyLanguage(context: Context, language: String) {
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        val locale = getLocale(language)
        configuration.setLocale(locale)
    }

    private fun createConfigurationResources(context: Context, language: String): Context {
        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        val locale = getLocale(language)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }

    private fun getLocale(language: String): Locale {
        // Any code not listed falls back to English; for example "zh" gives Locale.ENGLISH, since
        // Chinese is reached only through "cn" or "cn_tw".
        val locale = when (language) {
            "en" -> Locale.ENGLISH
            "cn" -> Locale.SIMPLIFIED_CHINESE
            "cn_tw" -> Locale.TRADITIONAL_CHINESE
            "ko" -> Locale.KOREA
            "ja" -> Locale.JAPANESE
            "ru" -> Locale("ru", "RU")
            "vi" -> Locale("vi", "VN")
            "fr" -> Locale("fr", "FR")
            "de" -> Locale("de", "DE")
            "hi" -> Locale("hi", "HI")
            "in" -> Locale("in", "ID")
            "pt" -> Locale("pt", "pt")
            "es" -> Locale("es", "ES")
            else -> Locale.ENGLISH
        }
        return locale
    }

    fun attachBaseContext(context: Context, language: String): Context {
        var languageFinal = language
        // A non-empty code is used as given and is not saved; an empty one is replaced by a
        // detected code, which is also persisted with saveLanguageBySp.
        if (TextUtils.isEmpty(languageFinal)) {
            val locale = context.resources.configuration.locales[0]
            // Only the language part of the system locale is compared, so the country is ignored:
            // a device set to vi_VN matches the "vi" branch and saves "vi".
            languageFinal = if (TextUtils.equals(locale.language, Locale.KOREA.language)) {
                saveLanguageBySp("ko")
                "ko"
            } else if (TextUtils.equals(locale.language, Locale("ru", "RU").language)) {
                saveLanguageBySp("ru")
                "ru"
            } else if (TextUtils.equals(locale.language, Locale("vi", "VI").language)) {
                saveLanguageBySp("vi")
                "vi"
            } else if (TextUtils.equals(locale.language, Locale("fr", "FR").language)) {
                saveLanguageBySp("fr")
                "fr"
            } else if (TextUtils.equals(locale.language, Locale("de", "DE").language)) {
                saveLanguageBySp("de")
                "de"
            } else if (TextUtils.equals(locale.language, Locale("hi", "HI").language)) {
                saveLanguageBySp("hi")
                "hi"
            } else if (TextUtils.equals(locale.language, Locale("in", "IN").language)) {
                saveLanguageBySp("in")
                "in"
            } else if (TextUtils.equals(locale.language, Locale("pt", "PT").language)) {
                saveLanguageBySp("pt")
                "pt"
            } else if (TextUtils.equals(locale.language, Locale("es", "ES").language)) {
                saveLanguageBySp("es")
                "es"
            } else {
                if (TextUtils.equals(locale.language, Locale.JAPANESE.language)) {
                    saveLanguageBySp("ja")
                    "ja"
                } else {
                    // Every unmatched system language, Chinese included, ends up as "en", since no
                    // branch yields "cn" or "cn_tw".
                    saveLanguageBySp("en")
                    "en"
                }
            }
        }
        return createConfigurationResources(context, languageFinal)
    }
}
