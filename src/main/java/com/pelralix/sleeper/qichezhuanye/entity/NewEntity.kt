/*
 * Holds one content item's text, image, author and count fields; every field is nullable with a
 * default, so any may be left out.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class NewEntity(
    val id:Int?=0,
    val bid:String?="0",
    val content:String?="",
    val created:String?="",
    val describe:String?="",
    val img:String?="",
    val title:String?="",
    val type:Int?=1,
    val num:String?="",
    val updated:String?="",
    val isOriginal:String?="",
    val uname:String?="",
    val aid:String?="",
    val userHead:String?="",
    val readNumber:String?=""
)
