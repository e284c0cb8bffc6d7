/*
 * Joins texts with a separator; an empty list gives "".
 */
package com.pelralix.sleeper.mts.utils

object StringUtils {
    fun join(list: List<String>, separator: String): String = list.joinToString(separator)
}
