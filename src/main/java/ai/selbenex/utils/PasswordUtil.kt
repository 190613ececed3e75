/*
 * Rates password strength and tests for character classes. calculateStrength returns 0 for empty
 * input and 1 otherwise, except that it returns 2 when the password reaches REQUIRED_LENGTH and
 * has an upper-case letter, a lower-case letter and a digit.
 */
package ai.selbenex.utils

import android.text.TextUtils

object PasswordUtil {

    /**
     * Mutable minimum length for strength 2; changing it affects every later calculateStrength
     * call.
     */
    var REQUIRED_LENGTH = 8

    fun calculateStrength(password: String): Int {
        if (TextUtils.isEmpty(password)) {
            return 0
        }
        var hasUpper = false
        var hasLower = false
        var hasDigit = false
        val length = password.length
        for (i in 0 until length) {
            val c = password[i]
            // Each character sets at most one flag, and a class is no longer tested once its flag
            // is set, so the loop records presence, not counts.
            if (!hasDigit && Character.isDigit(c)) {
                hasDigit = true
            } else if (!hasUpper && Character.isUpperCase(c)) {
                hasUpper = true
            } else if (!hasLower && Character.isLowerCase(c)) {
                hasLower = true
            }
        }

        // With the default length 8, "Abcdefg1" gives 2, while "abcdefg1" (no upper case) and
        // "Abc1" (too short) give 1.
        return if (password.length < REQUIRED_LENGTH || !hasLower || !hasUpper || !hasDigit) {
            1
        } else {
            2
        }
    }

    fun hasUpper(password: String): Boolean {
        val length = password.length
        for (i in 0 until length) {
            val c = password[i]
            if (Character.isUpperCase(c)) {
                return true
            }
        }

        return false
    }

    fun hasLower(password: String): Boolean {
        val length = password.length
        for (i in 0 until length) {
            val c = password[i]
            if (Character.isLowerCase(c)) {
                return true
            }
        }

        return false
    }

    fun hasDigit(password: String): Boolean {
        val length = password.length
        for (i in 0 until length) {
            val c = password[i]
            if (Character.isDigit(c)) {
                return true
            }
        }

        return false
    }
}
