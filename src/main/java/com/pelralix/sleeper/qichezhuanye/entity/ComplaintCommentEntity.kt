package com.pelralix.sleeper.qichezhuanye.entity

import com.google.gson.annotations.SerializedName

/**
 * Description:评论
 */
data class ComplaintCommentEntity constructor(
        val id: Int? = 0,

        val complainId: String? = "",

        val nickName: String? = "",

        val replayNickName: String? = "",

        val content: String? = "",

        @SerializedName("commentReply")
        var childComments: MutableList<ComplaintCommentReplyEntity>? = mutableListOf(),

        val created: String? = "",
        val uid: String? = "",
        val uname: String? = "",
        val uimg: String? = ""
)
