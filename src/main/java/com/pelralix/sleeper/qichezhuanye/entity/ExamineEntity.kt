/*
 * Pairs an optional numeric id with a wxNumber string that cannot be null.
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class ExamineEntity(
        val id:Int?,
        val wxNumber:String
)
