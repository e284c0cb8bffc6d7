package com.pelralix.sleeper.mts.utils

/**
 * Rounds to one decimal, so 99999 shows as "10.0万", not "9.9万". Negative numbers stay plain.
 */
object NumUtil {
    /** A count for display: 12345 becomes "1.2万". */
    fun getNumStr(num: Int): String = if (num < 10000) num.toString() else "%.1f万".format(num / 10000.0)
}
