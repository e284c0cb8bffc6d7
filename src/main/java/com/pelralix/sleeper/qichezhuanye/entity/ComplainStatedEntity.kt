/*
 * Holds one complaint status record, every field nullable with -1 or empty-string defaults.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class ComplainStatedEntity(
        val id: Int? = -1,
        val stated: Int? = -1,
        val title: String? = "",
        val uid: Int? = -1,
        val created: String? = "",
        val complainId: Int? = -1
)
