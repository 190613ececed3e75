package ai.lorrenex.config

import java.util.Locale

/**
 * The languages the app offers, by the app's own language codes (the ones LanguageUtil maps to a
 * Locale). id and value are the code under the names some callers use, title the display name.
 */
enum class LanguageLocale(val code: String, val displayName: String, val locale: Locale) {
    EN("en", "English", Locale.ENGLISH),
    CN("cn", "简体中文", Locale.SIMPLIFIED_CHINESE),
    CN_TW("cn_tw", "繁體中文", Locale.TRADITIONAL_CHINESE),
    KO("ko", "한국어", Locale.KOREA),
    JA("ja", "日本語", Locale.JAPANESE),
    RU("ru", "Русский", Locale("ru", "RU")),
    VI("vi", "Tiếng Việt", Locale("vi", "VN")),
    FR("fr", "Français", Locale("fr", "FR")),
    DE("de", "Deutsch", Locale("de", "DE")),
    HI("hi", "हिन्दी", Locale("hi", "HI")),
    IN("in", "Bahasa Indonesia", Locale("in", "ID")),
    PT("pt", "Português", Locale("pt", "pt")),
    ES("es", "Español", Locale("es", "ES"));

    val id: String get() = code
    val value: String get() = code
    val title: String get() = displayName

    fun languageCode(): String = code
}
