/*
 * Wraps an optional carousel list that is empty when no argument is passed.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class IndexEntity(
        var carousel: List<CarouselEntity>? = ArrayList()
)
