/*
 * Pairs a brand id, defaulting to -1, with its name.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class BrandEntity(
    val id:Int?=-1,
    val name:String?=""
)
