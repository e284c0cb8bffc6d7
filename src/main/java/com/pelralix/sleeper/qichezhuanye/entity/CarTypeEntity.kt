/*
 * Links a car name to a brand through brandId.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class CarTypeEntity(
    val id:Int?=0,
    val carName:String?="",
    val brandId:Int?=0
)
