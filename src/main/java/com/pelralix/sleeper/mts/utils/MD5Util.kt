package com.pelralix.sleeper.mts.utils

import java.security.MessageDigest

/**
 * MD5 in lower-case hex: passwords are sent hashed, and IM user names are hashed user ids.
 */
object MD5Util {
    /**
     * Null is hashed like the empty string. Text is encoded as UTF-8.
     */
    @JvmStatic
    fun md5(s: String?): String = MessageDigest.getInstance("MD5").digest((s ?: "").toByteArray())
        .joinToString("") { "%02x".format(it) }
}
