/*
 * Data holder carrying a single nullable image string for an ad.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class AdEntity(
    val img:String?
)
