/*
 * Wraps a single text value, which may be null.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class MessageEntity(
        val text: String?
)
