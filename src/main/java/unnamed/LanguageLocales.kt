package unnamed

import ai.lorrenex.config.LanguageLocale
import android.text.TextUtils
import com.tencent.mmkv.MMKV

fun languageLocaleOf(sp: String): LanguageLocale {
    if (!TextUtils.isEmpty(sp)) {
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
        MMKV.h().d("STABLE_WALLET_LANGUAGE") ?: LanguageLocale.EN.code
    )
}

fun savedLanguageTag(): String {
    val mmkv = MMKV.h()
    val locale = LanguageLocale.EN
    return mmkv.e("STABLE_WALLET_LANGUAGE", locale.code) ?: locale.code
}
