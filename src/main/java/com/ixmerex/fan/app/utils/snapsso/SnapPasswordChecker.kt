/*
 * Offers separate password checks for length, digits, uppercase and lowercase, each returning a
 * Boolean for the caller to combine. Every call compiles its own pattern and keeps no state.
 */
package com.ixmerex.fan.app.utils.snapsso

import java.util.regex.Pattern

class SnapPasswordChecker {
    /**
     * Check if password length is valid
     *
     * @param password a password
     * @return true if valid, otherwise false
     */
    fun isPasswordLengthValid(password: String): Boolean {
        val len = password.length
        // Accepts 8 to 32 characters inclusive: a 32-character password passes, a 33-character one
        // fails.
        return len >= 8 && len < 33
    }

    /**
     * Check if password has a number
     *
     * @param password a password
     * @return true if valid, otherwise false
     */
    fun doesPasswordHaveNumbers(password: String): Boolean {
        // find() needs only one digit anywhere, so "abc1x" matches and "abcde" does not.
        val pattern = Pattern.compile(".*\\d")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    /**
     * Check if password has an uppercase letter
     *
     * @param password a password
     * @return true if valid, otherwise false
     */
    fun doesPasswordHaveUpperCase(password: String): Boolean {
        // Without the UNICODE_CHARACTER_CLASS flag, \p{Upper} covers only ASCII A-Z, so a capital
        // such as "É" does not count.
        val pattern = Pattern.compile("\\p{Upper}")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    /**
     * Check if password has a lowercase letter
     *
     * @param password a password
     * @return true if valid, otherwise false
     */
    fun doesPasswordHaveLowerCase(password: String): Boolean {
        // \p{Lower} is likewise ASCII-only here, so "abc" matches but "é" alone does not.
        val pattern = Pattern.compile("\\p{Lower}")
        val matcher = pattern.matcher(password)
        return matcher.find()
    }
}
