/*
 * Lists the three theme choices, each tied to a string resource for its label, and converts
 * between a stored name and a constant.
 */
package ai.lorrenex.data.local

import ai.lorrenex.R
import androidx.annotation.StringRes

enum class AppThemeState(@StringRes val themeNameStringID: Int) {
    SYSTEM_THEME(R.string.system), 
    LIGHT_THEME(R.string.light), 
    DARK_THEME(R.string.dark);

    /**
     * Label comes from the string resource and the value is the enum name, so that value can be
     * passed back to getAppThemeFromName.
     */
    fun convertItem(): SaveItemIdInterface {
        return object : SaveItemIdInterface {
            override fun itemNameId(): Int {
                return themeNameStringID
            }

            override fun itemValue(): Any {
                return name
            }

        }
    }

    companion object {

        /**
         * Matching is on the exact enum name; any other text, even "dark" in lower case, falls
         * back to SYSTEM_THEME.
         */
        fun getAppThemeFromName(name: String): AppThemeState {
            return when (name) {
                DARK_THEME.name -> DARK_THEME
                LIGHT_THEME.name -> LIGHT_THEME
                else -> SYSTEM_THEME
            }
        }
    }
}
