/*
 * Carries optional carousel and complaint comment lists, both empty by default.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class IndexExtity(
        var carousel: List<CarouselEntity>? = ArrayList(),
        var comment:List<ComplaintCommentEntity>? =ArrayList()
)
