package com.pelralix.sleeper.qichezhuanye.util

/**
 * Both checks take the whole string, so spaces or a country prefix fail.
 */
object Utils {
    /** A mainland mobile number: 11 digits starting 13 to 19. */
    fun isMobileNO(mobile: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(mobile)

    /** An SMS verification code: 6 digits. */
    fun isCodeNO(code: String): Boolean = Regex("^\\d{6}$").matches(code)
}
