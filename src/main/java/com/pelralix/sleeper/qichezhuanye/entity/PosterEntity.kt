/*
 * Holds one poster's id, image and creation text, each nullable with a default.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class PosterEntity(
    val id:Int?=0,
    val img:String?="",
    val created:String?=""
)
