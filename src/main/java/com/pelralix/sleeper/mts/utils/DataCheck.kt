package com.pelralix.sleeper.mts.utils

/**
 * Format checks of user input.
 */
object DataCheck {
    /** 6 to 20 characters. */
    fun checkPassword(password: String): Boolean = password.length in 6..20

    /** An 18-character PRC ID number whose last character is its check digit. */
    fun isIDNumber(id: String): Boolean {
        // The shape is checked first, so only digits reach the sum and index 17 exists.
        if (!Regex("^\\d{17}[\\dXx]$").matches(id)) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        // Worked example: a sum of 100 gives 100 % 11 = 1, so the last character must be "0".
        val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == id[17].uppercaseChar()
    }

    /** A plate: the province's character, a letter, then 5 (or 6, new-energy) letters or digits. */
    fun isCarNum(num: String): Boolean =
        Regex("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}$").matches(num)
}
