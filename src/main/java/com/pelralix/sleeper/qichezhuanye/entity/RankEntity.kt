/*
 * Holds an id, bname and image; only img is a var and can be reassigned.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class RankEntity(
    val id:Int?=0,
    val bname:String?="",
    var img:String?=""
)
