/*
 * Holds one car problem's id and name together with a number num.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class CarProblemEntity(
    val id:Int?=0,
    val name:String?="",
    val num:Int?=0
)
