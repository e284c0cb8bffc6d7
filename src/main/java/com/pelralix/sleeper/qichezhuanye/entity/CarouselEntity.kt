/*
 * Mutable carousel item: image, link target href, display name and id.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class CarouselEntity(
    var id:Int?=0,
    var img:String?="",
    var href:String?="",
    var name:String?=""
)
