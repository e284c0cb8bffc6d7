/*
 * Holds one reply to a complaint; every field is nullable, with constructor defaults of -1 or "".
 */
package com.pelralix.sleeper.qichezhuanye.entity

data class ComplaintReplyEntity(
        val id:Int?  =-1,
        val complainId:Int?  =-1,
        val replyId:Int?  =-1,
        val replyImg:String? ="",
        val appendImg:String? ="",
        val replyName:String? ="",
        val replyContent:String? ="",
        val created:String? =""
)
